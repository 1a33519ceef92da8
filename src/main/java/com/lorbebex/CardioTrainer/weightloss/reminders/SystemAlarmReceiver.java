/*
 * Handles REMINDER_INTENT_ACTION alarms by their data URI. For an exercise reminder, it shows
 * today's workout notification unless the alarm is stale, then schedules the next exercise alarm.
 * For the summary alarm, it refreshes the ongoing 7-day notification. Any other URI triggers an
 * assert, and every Throwable is sent to Crashlytics and swallowed.
 */
package com.lorbebex.CardioTrainer.weightloss.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.lorbebex.common.android.utils.DebugUtils;

public class SystemAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "SystemAlarmReceiver";
    /**
     * 16 hours expressed in seconds, which is 57600.
     */
    private static final int IGNORE_ALARMS_STALER_THAN_SECONDS = 16 * 60 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra gives 0, and such an alarm always counts as stale because now is far
            // past 0 plus 16 hours.
            long reminderSetForTimestamp = intent.getLongExtra("REMINDER_TIMESTAMP_EXTRA", 0);

            boolean isExerciseScheduleReminder = ReminderScheduler.EXERCISE_SCHEDULE_REMINDER_INTENT_DATA_URI.equals(intent.getData());
            boolean isLast7DaySummary = ReminderScheduler.ONGOING_VIEW_INTENT_DATA_URI.equals(intent.getData());
            if (isExerciseScheduleReminder) {
                showExerciseNotificationIfNotStale(context, reminderSetForTimestamp);
                // The next alarm is scheduled even when this one was stale, so the chain of
                // reminders keeps going.
                ReminderScheduler reminderHandler = new ReminderScheduler(context);
                reminderHandler.scheduleNextExerciseReminder();
            } else if (isLast7DaySummary) {
                Last7DaysNotificationManager.showOrUpdateNotification(context);
            } else {
                DebugUtils.assertError("Received alarm for unknown action.");
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    private void showExerciseNotificationIfNotStale(Context context, long reminderSetForTimestamp) {
        if (isAlarmTooStale(reminderSetForTimestamp)) {
            DebugUtils.debugLog(TAG, "Alarm is too old, ignoring.");
        } else {
            ReminderNotificationManager notificationManager = new ReminderNotificationManager(context);
            notificationManager.showExerciseNotification();
        }
    }

    private boolean isAlarmTooStale(long reminderSetForTimestamp) {
        long now = System.currentTimeMillis();
        DebugUtils.debugLog(TAG, "Received alarm. setFor: " + reminderSetForTimestamp + " now: " + now);
        // Multiplying by 1000L turns the limit into milliseconds as a long. An alarm set for time
        // T and received at T plus 17 hours is ignored.
        return now > (reminderSetForTimestamp + IGNORE_ALARMS_STALER_THAN_SECONDS * 1000L);
    }
}
