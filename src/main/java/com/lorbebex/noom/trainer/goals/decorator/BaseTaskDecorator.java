/*
 * Supplies a task's display and scoring details from values fixed at construction: a title string,
 * an action intent, a feedback string, and separate icons for the pending and done states. The
 * icon and trainer message both switch on isDone, so a finished task shows its done icon and
 * feedback text while an open one repeats its title. The score is read from the tasks table by the
 * wrapped task's UUID rather than computed here.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.resources.R;

public class BaseTaskDecorator<T extends Task> extends TaskWrappingTaskDecorator<T> {

    private final int titleResid;
    private final Intent actionIntent;
    private final int iconResid;
    private final int iconDoneResId;
    private final int feedbackResid;

    public BaseTaskDecorator(Context appContext, T task, Intent actionIntent,
                             int titleResid, int feedbackResid, int iconResid, int iconDoneResId) {
        super(task, appContext);
        this.actionIntent = actionIntent;
        this.titleResid = titleResid;
        // A feedbackResid of -1 means none was given, so the generic great-job string is used
        // instead.
        if (feedbackResid==-1){
            this.feedbackResid = R.string.task_feedback_great_job;
        } else {
            this.feedbackResid = feedbackResid;
        }
        this.iconResid= iconResid;
        this.iconDoneResId = iconDoneResId;
    }

    @Override
    public String getTitle() {
        return appContext.getString(titleResid);
    }

    @Override
    public Intent getActionIntent() {
        return actionIntent;
    }

    @Override
    public int getIconResId() {
        return isDone() ? iconDoneResId : iconResid;
    }

    @Override
    public String getTrainerMessage() {
        return isDone() ? appContext.getString(feedbackResid) : appContext.getString(titleResid);
    }

    @Override
    public float computeScore() {
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        return tasksTable.getScoreForTask(task.getUuid());
    }
}
