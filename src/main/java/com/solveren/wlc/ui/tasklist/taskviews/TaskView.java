/*
 * Defines what the task list needs from any task row: the task it shows, its done state, a full
 * refresh that returns whether points should change, a done-state redraw and a toggle for the
 * feedback area.
 */
package com.solveren.wlc.ui.tasklist.taskviews;

import android.content.Context;
import android.widget.FrameLayout;

import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

public abstract class TaskView extends FrameLayout {

    public TaskView(Context context) {
        super(context);
    }

    public abstract boolean isDone();

    public abstract void updateAndAnimateDoneState();

    public abstract boolean updateView(boolean animateForChangeReason);

    public abstract void showPointsAndFeedbackView(boolean show);

    public abstract TaskDecorator getTask();
}
