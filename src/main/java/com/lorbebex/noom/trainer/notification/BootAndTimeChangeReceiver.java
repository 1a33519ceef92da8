/*
 * Reschedules four reminders each time a broadcast arrives, in this order: background tasks, the
 * next meal reminder, the next curriculum reminder and the new-tasks reminder.
 */
package com.lorbebex.noom.trainer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solveren.wlc.curriculum.CurriculumReminderManager;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.communication.ScheduledBackgroundTaskManager;

public class BootAndTimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            ScheduledBackgroundTaskManager.scheduleTasks(context);
            MealReminderManager.maybeScheduleNextReminder(context);
            CurriculumReminderManager.scheduleNextReminder(context);
            TaskNotifier.maybeScheduleNewTasksReminder(context);
        }
        catch (Throwable t)
        {
            // If any step throws, it is logged with its stack trace and asserted, and the steps
            // after it are not run for this broadcast.
            DebugUtils.debugLog("BootAndTimeChangeReceiver", t.getMessage() + " " + Log.getStackTraceString(t));
            DebugUtils.assertError();
        }
    }
}
