/*
 * Counts a workout-schedule task as done for one day after its action is used. getActionIntent
 * stores the click time in trainer settings before returning the schedule editor intent.
 * computeScore compares the current time against that stored time, so fetching the intent is what
 * completes the task. Trainer messages are picked at random from a string array.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.solveren.android.exerciselogging.scheduler.EditWorkoutScheduleActivity;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.SetOrAdjustWorkoutScheduleTask;
import com.lorbebex.resources.R;

import java.util.Random;

public class SetOrAdjustWorkoutScheduleTaskDecorator extends TaskWrappingTaskDecorator<SetOrAdjustWorkoutScheduleTask>
{
    private final NoomTrainerSettings trainerSettings;

    public SetOrAdjustWorkoutScheduleTaskDecorator(SetOrAdjustWorkoutScheduleTask task, Context appContext)
    {
        super(task, appContext);

        this.trainerSettings = new NoomTrainerSettings(appContext);
    }

    /**
     * Milliseconds since the stored click time, measured with the wall clock.
     */
    private long getTimeElapsedSinceClicked()
    {
        long timeElapsed = System.currentTimeMillis() - trainerSettings.getLastTimeChangeScheduleGoalWasClicked();
        return timeElapsed;
    }

    @Override
    public int getIconResId()
    {
        return isDone() ? R.drawable.task_icon_schedule_done : R.drawable.task_icon_schedule;
    }

    @Override
    public String getTrainerMessage()
    {
        String[] messages = appContext.getResources().getStringArray(R.array.noom_trainer_reconsider_schedule_feedback);
        return messages[new Random().nextInt(messages.length)];
    }

    @Override
    public float computeScore()
    {
        // The task counts as done while less than one day (86,400,000 ms) has passed. A click 3
        // hours ago scores 1; one 25 hours ago scores 0.
        return (getTimeElapsedSinceClicked() < DateUtils.DAY_IN_MILLIS) ? 1f : 0f;
    }

    @Override
    public Intent getActionIntent()
    {
        // Stored before the intent is built, so the next score computation counts this as a click.
        trainerSettings.setLastTimeChangeScheduleGoalWasClicked(System.currentTimeMillis());
        Intent intent = NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(appContext, EditWorkoutScheduleActivity.class);
        return intent;
    }

    @Override
    public String getTitle()
    {
        return appContext.getString(R.string.noom_trainer_reconsider_schedule);
    }
}
