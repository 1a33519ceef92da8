package com.lorbebex.noom.coachredesign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.calorific.replication.DelayedReplicationManager;
import com.lorbebex.noom.communication.ScheduledBackgroundTaskManager;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.PedometerStepTaskCalculator;
import com.lorbebex.noom.trainer.goals.PedometerTask;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;

import java.util.Calendar;

/**
 * Back-fills pedometer task scores from recorded steps for the days before today, looking back at
 * most NUMBER_OF_DAYS_TO_SYNC days.
 */
public class DailyPedometerTaskSyncBroadcastReceiver extends BroadcastReceiver {
    private static final int NUMBER_OF_DAYS_TO_SYNC = 90;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean scoreChanged = DailyPedometerTaskSyncBroadcastReceiver.syncPedometerTasksToActualStepsForPreviousDays(context);
        // Replication is scheduled only when at least one saved score changed. The next daily run
        // is scheduled whether or not anything changed.
        if (scoreChanged) {
            // we now need to fire a replication sync
            DelayedReplicationManager.scheduleDelayedSyncToServer(context);
        }

        // we schedule the next update
        ScheduledBackgroundTaskManager.cancelDailyPedometerTaskSync(context);
        ScheduledBackgroundTaskManager.scheduleDailyPedometerTaskSync(context);

    }

    /**
     * Creates and inserts a pedometer task for a past day that has steps but no tasks. The stored
     * pedometer target, the current day's, is left as it is.
     */
    private static PedometerTaskDecorator createPedometerTask(Context context, TasksTable tasksTable, Calendar taskDay) {
        int targetSteps = new PedometerStepTaskCalculator().getStepGoalForDate(context, taskDay);
        // set the pedometer task
        PedometerTaskDecorator pedometerTask = new PedometerTaskDecorator(new PedometerTask(targetSteps), context);
        pedometerTask.setTime(taskDay);
        tasksTable.insertTask(pedometerTask, false);
        return pedometerTask;
    }

    public static boolean syncPedometerTasksToActualStepsForPreviousDays(Context context) {
        // get the pedometerTargetSteps
        boolean taskScoreUpdated = false;

        // A stored target of zero or less turns the whole sync off, and the method returns false.
        if (SettingsTableHelper.getPedometerTargetSteps(context) > 0) {
            NoomTrainerSettings noomTrainerSettings = new NoomTrainerSettings(context);
            long firstDayInMillis = noomTrainerSettings.getFirstDayOfTraining();
            ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
            ActivityCache activityCache = ActivityCache.getInstance(db);
            TasksTable tasksTable = TasksTable.getInstance(context);
            Calendar today = Calendar.getInstance();
            Calendar taskDay = DateUtils.getBeginningOfDay(today);
            for (int i = 0; i < NUMBER_OF_DAYS_TO_SYNC; i++) {
                // The shift happens before use, so today is never synced. The days covered run
                // from yesterday back to 90 days ago.
                taskDay = DateUtils.getShiftedByDays(taskDay, -1);
                // This compares the day's start of day with firstDayInMillis. If that value falls
                // after midnight, the training start day itself is also excluded.
                if (taskDay.getTimeInMillis() < firstDayInMillis) {
                    // if we go beyond the limit of the first date of training, then we don't want to "create" new tasks
                    break;
                }
                int dayStepCount = activityCache.getTotalStepsOnDay(taskDay);
                //  if we haven't had steps, then we don't update the tasks either
                if (dayStepCount != 0) {
                    DailyTasks todaysTasks = tasksTable.getTasksForDay(taskDay);

                    PedometerTaskDecorator steps;
                    // A task is created only when the day has no tasks at all. If the day has
                    // tasks but none of type STEPS, steps is null and the day is skipped.
                    if (todaysTasks == null || !todaysTasks.hasTasks()) {
                        steps = createPedometerTask(context, tasksTable, taskDay);
                    } else {
                        steps = (PedometerTaskDecorator) todaysTasks.getFirstTaskByType(Task.TaskType.STEPS);
                    }

                    if (steps != null) {
                        // if the score changed, then we need to save them to the database

                        steps.updateScore();
                        // The results are ORed together, so one changed day makes the whole run
                        // report a change.
                        taskScoreUpdated |= tasksTable.saveTaskScoreToDatabase(steps);

                    }
                }
            }
        }
        return taskScoreUpdated;
    }
}
