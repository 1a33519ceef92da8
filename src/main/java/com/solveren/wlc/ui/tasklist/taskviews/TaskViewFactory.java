/*
 * Chooses the row class from the task's type: exercise tasks get the workout row with its calorie
 * bar, and every other type gets the base row.
 */
package com.solveren.wlc.ui.tasklist.taskviews;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.decorator.DoScheduledWorkoutTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

public class TaskViewFactory {

    public static TaskView createViewForTask(Context context, TaskDecorator task) {
        BaseTaskView view;
        switch (task.getType()) {
            case DO_EXERCISE:
                // The cast assumes every DO_EXERCISE task is a DoScheduledWorkoutTaskDecorator; a
                // task of any other class throws ClassCastException here.
                view = new DoScheduledWorkoutTaskView(context, (DoScheduledWorkoutTaskDecorator) task);
                break;
            default:
                view = new BaseTaskView<TaskDecorator>(context, task);
                break;
        }
        return view;
    }
}
