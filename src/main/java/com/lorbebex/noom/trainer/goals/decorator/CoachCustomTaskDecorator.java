/*
 * A web task decorator that keeps its own typed reference to the coach custom task, so that
 * getTask can return the narrower CoachCustomTask type.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.CoachCustomTask;

public class CoachCustomTaskDecorator extends WebTaskDecorator {

    private CoachCustomTask coachCustomTask;

    public CoachCustomTaskDecorator(CoachCustomTask task, Context appContext) {
        super(task, appContext);
        this.coachCustomTask = task;
    }

    @Override
    public CoachCustomTask getTask() {
        return coachCustomTask;
    }
}
