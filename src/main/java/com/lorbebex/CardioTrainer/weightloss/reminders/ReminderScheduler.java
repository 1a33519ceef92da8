/*
 * Schedules the alarms behind reminders. All of them broadcast REMINDER_INTENT_ACTION and are told
 * apart by their data URI. scheduleNextReminders runs three steps in order, and the weigh-in step
 * does nothing. Exercise reminders are one-shot alarms at the earliest upcoming workout reminder
 * in the week, while the 7-day summary gets a repeating half-day refresh. The weigh-in helpers
 * compute a 6 o'clock reminder on the next weigh-in day and skip a day when that exact time was
 * the last reminder. Protected constructors and factory methods let subclasses substitute settings
 * and helpers.
 */
package com.lorbebex.CardioTrainer.weightloss.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.solveren.android.exerciselogging.scheduler.WorkoutSchedule;
import com.solveren.android.exerciselogging.scheduler.WorkoutScheduleSettings;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * {@link ReminderScheduler} is responsible for scheduling reminders per user's preferences.
 * It schedules the exercise reminders and the periodic update of the ongoing 7 day summary notification.
 */
public class ReminderScheduler {

    private static final String TAG = "ReminderScheduler";
    public static final String REMINDER_INTENT_ACTION = "com.lorbebex.CardioTrainer.weightloss.reminders.REMINDER_ALERT";
    public static final Uri WEIGH_IN_REMINDER_INTENT_DATA_URI = Uri.parse("cardiotrainer://reminders/weigh_in");
    /**
     * SystemAlarmReceiver compares incoming intent data with this URI and
     * ONGOING_VIEW_INTENT_DATA_URI using equals, so the strings must match exactly.
     */
    public static final Uri EXERCISE_SCHEDULE_REMINDER_INTENT_DATA_URI = Uri.parse("cardiotrainer://reminders/exercise_schedule");
    public static final Uri ONGOING_VIEW_INTENT_DATA_URI = Uri.parse("cardiotrainer://reminders/ongoing_exercise_view");

    private final Context appContext;
    /**
     * Loaded once in the constructor. Schedule changes made later need a new ReminderScheduler.
     */
    protected WorkoutSchedule workoutSchedule;

    public ReminderScheduler(Context appContext) {
        this.appContext = appContext;
        this.workoutSchedule = getWeightlossSettings().getWorkoutSchedule();
    }

    /**
     * Leaves workoutSchedule unset, so a subclass must assign it before
     * calculateNextExerciseScheduleReminderTime runs.
     */
    protected ReminderScheduler() {
        this.appContext = null;
    }

    protected WeightlossSettings getWeightlossSettings() {
        return new WeightlossSettings(appContext);
    }

    protected WeighInScheduleHelper getWeighInScheduleHelper() {
        return new WeighInScheduleHelper();
    }

    public void scheduleNextReminders() {
        DebugUtils.debugLog(TAG, "Initializing reminders.");
        scheduleNextWeighInReminder();
        scheduleNextExerciseReminder();
        scheduleOngoingNotificationUpdate();
    }

    public void scheduleNextWeighInReminder() {
        // Weigh in reminders are currently not scheduled.
    }

    /**
     * A result of -1 means no workout has a reminder, and no alarm is scheduled in that case.
     */
    public void scheduleNextExerciseReminder() {
        WorkoutScheduleSettings workoutScheduleSettings = new WorkoutScheduleSettings(appContext);
        if (workoutScheduleSettings.getShowExerciseReminders()) {
            long reminderUtcTimeInMillis = calculateNextExerciseScheduleReminderTime();
            if (reminderUtcTimeInMillis != -1) {
                SystemAlarmScheduler scheduler = new SystemAlarmScheduler(appContext, REMINDER_INTENT_ACTION, true);
                scheduler.setIntentData(EXERCISE_SCHEDULE_REMINDER_INTENT_DATA_URI);
                scheduler.scheduleAlarm(reminderUtcTimeInMillis, 0L);
            }
        }
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so repeated
     * calls leave one repeating alarm. It first fires one second from now and then every half day.
     * RTC does not wake the device, so an alarm due during sleep is delivered at the next wake.
     */
    public void scheduleOngoingNotificationUpdate() {
        Last7DaysNotificationSettings last7daysSettings = new Last7DaysNotificationSettings(appContext);
        if (last7daysSettings.getIs7DaySummaryEnabled()) {
            Intent intent = new Intent(REMINDER_INTENT_ACTION);
            intent.setData(ONGOING_VIEW_INTENT_DATA_URI);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + TimeUtils.ONE_SECOND_IN_MILLISECS, AlarmManager.INTERVAL_HALF_DAY, sender);
        }
    }

    /**
     * Scans Sunday (1) through Saturday (7) and keeps the earliest next reminder time. Because
     * after is strict, the first reminder found wins a tie. If one workout's next reminder is in 2
     * hours and another's is in 3 days, the result is the 2-hour time in epoch milliseconds.
     */
    protected long calculateNextExerciseScheduleReminderTime() {
        Calendar nextReminderTime = null;
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            // Retrieve the workouts for this day of the week
            ArrayList<ScheduledWorkout> workoutsForCurrentDay = workoutSchedule.getWorkoutsForDay(day);
            if (workoutsForCurrentDay != null) {
                for (ScheduledWorkout currentWorkout : workoutsForCurrentDay) {
                    if (currentWorkout != null && currentWorkout.hasReminder()) {
                        Calendar workoutTimeForDay = currentWorkout.calculateNextReminderTime();
                        if (nextReminderTime == null || nextReminderTime.after(workoutTimeForDay)) {
                            nextReminderTime = workoutTimeForDay;
                        }
                    }
                }
            }
        }

        return (nextReminderTime == null ? -1 : nextReminderTime.getTimeInMillis());
    }

    /**
     * Returns null unless a weight-loss program is available and in progress. It works on a clone,
     * so the caller's Calendar is not changed. The clone goes through TimeUtils.changeTimeToHour
     * with 6, then moves forward by the computed days. For example, a Wednesday start with Friday
     * as the weigh-in day gives Friday at hour 6.
     */
    protected Long calculateNextWeightlossReminderTime(Calendar startTime) {
        Long reminderUtcTimeInMillis = null;
        if (!getWeightlossSettings().isWeightLossAvailableAndInProgress()) {
            return null;
        }

        Calendar reminderTime = (Calendar) startTime.clone();
        TimeUtils.changeTimeToHour(reminderTime, 6);
        int daysUntilNextReminder = calculateDaysUntilNextWeighInReminder(reminderTime);
        reminderTime.add(Calendar.DAY_OF_MONTH, daysUntilNextReminder);
        DebugUtils.debugLog(TAG, "Scheduling next reminder for: " + TimeUtils.getDateAndTimeString(reminderTime.getTime()));
        reminderUtcTimeInMillis = reminderTime.getTimeInMillis();

        return reminderUtcTimeInMillis;
    }


    /**
     * If the candidate equals the last reminder timestamp, it first moves one day ahead so the
     * same reminder is not repeated. Example: the candidate is the last reminder on a Friday
     * weigh-in day. One day brings it to Saturday, the helper then adds 6, and the total is 7.
     */
    protected int calculateDaysUntilNextWeighInReminder(Calendar earliestPossibleReminder) {
        Calendar tempTime = (Calendar) earliestPossibleReminder.clone();
        int daysUntilNextWeighIn = 0;
        if (tempTime.getTimeInMillis() == getLastReminderTimestamp()) {
            tempTime.add(Calendar.DATE, 1);
            daysUntilNextWeighIn++;
        }

        daysUntilNextWeighIn += getDaysUntilNextWeighIn(tempTime);
        return daysUntilNextWeighIn;
    }

    protected long getLastReminderTimestamp() {
        return new WeightlossSettings(appContext).getLastReminderTimestamp();
    }

    protected int getDaysUntilNextWeighIn(Calendar startFromDate) {
        return getWeighInScheduleHelper().getDaysUntilNextWeighIn(appContext, startFromDate);
    }
}
