/*
 * Tests of the task reminder and the meal reminder. Settings are written through
 * NotificationSettings, and the scheduling calls set an alarm. ShadowAlarmManager shows and fires
 * that alarm, and ShadowNotificationManager shows what was posted. setUp resets training to day
 * one, sets a wake-up hour of 7, and erases every food entry so that no meal counts as logged.
 * awaitNotification polls because a notification is built on its own thread.
 */
package com.lorbebex.noom.trainer.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;

import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.lorbebex.noom.trainer.DayOfTrainingUtils;
import com.lorbebex.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Context context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private NotificationSettings settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // These shadows record alarms and notifications instead of leaving them with the system.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        settings = new NotificationSettings(context);
        // The settings database outlives each test's application.
        DayOfTrainingUtils.resetTraining(context);
        // The meal test uses the same wake-up hour, 7, to work out the current meal.
        new CalorificSettings(context).setWakeupHour(7);
        FoodLoggingUtils.getFoodEntriesTable(context).eraseAllEntries();
    }

    /**
     * Today's date at the given hour and minute zero; seconds and milliseconds keep their current
     * values.
     */
    private static Calendar atHourToday(int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return time;
    }

    /** The notification is built on its own thread; waits for it. */
    private Notification awaitNotification(int id) throws InterruptedException {
        // Waits at most 200 × 10 ms, about two seconds, and returns null if nothing was posted;
        // the day-two test relies on that.
        for (int i = 0; i < 200 && notifications.getNotification(id) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return notifications.getNotification(id);
    }

    @Test
    public void taskReminderIsScheduledDailyAtTheChosenHourAndPostsTheNotification() throws Exception {
        settings.setTaskNotificationEnabled(true);
        // Hour 8 today may already be past; the checks below expect the trigger in the future, at
        // hour 8 either way.
        settings.setTaskNotificationTime(atHourToday(8));

        TaskNotifier.maybeScheduleNewTasksReminder(context);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The reminder repeats every day.
        assertEquals(DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, trigger.get(Calendar.HOUR_OF_DAY));
        assertTrue(trigger.after(Calendar.getInstance()));

        // Firing sends the alarm's pending intent; idling the main looper delivers it.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is looked up by a string resource id used as its notification id.
        Notification notification = awaitNotification(R.string.task_notification_tasks_waiting);
        assertNotNull("task notification posted", notification);
        assertEquals(context.getString(R.string.task_notification_headline), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void taskReminderPostsNothingOnTheSecondDayOfTraining() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // With the first day of training yesterday, today is the second day.
        SettingsTable.getInstance(context).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, com.solveren.common.utils.DateUtils.getBeginningOfDay(yesterday));
        settings.setTaskNotificationEnabled(true);
        settings.setTaskNotificationTime(atHourToday(8));

        TaskNotifier.maybeScheduleNewTasksReminder(context);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // null after the full wait of about two seconds.
        assertNull(awaitNotification(R.string.task_notification_tasks_waiting));
    }

    @Test
    public void mealReminderIsScheduledForTheNextMealAndPostsTheCurrentMeal() throws Exception {
        settings.setMealNotificationEnabled(true);
        // Every meal time slot is enabled, so some meal always lies ahead.
        SettingsTableHelper.saveMealsToLog(context, EnumSet.allOf(TimeSlot.class));

        MealReminderManager.maybeScheduleNextReminder(context);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // An interval of 0 is a one-shot alarm, not a repeating one.
        assertEquals(0, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(0, trigger.get(Calendar.MINUTE));
        assertTrue(trigger.after(Calendar.getInstance()));
        // The next meal is due no more than a day away.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= DateUtils.DAY_IN_MILLIS);

        // Delivery shows the meal of the hour, which is not logged yet.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = awaitNotification(R.string.noom__meal_notification_id);
        assertNotNull("meal notification posted", notification);
        // The slot comes from the current hour and the wake-up hour 7, and its ordinal indexes the
        // title array.
        TimeSlot current = TimeSlot.getCurrentTimeSlot(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 7);
        assertEquals(context.getResources().getStringArray(R.array.meal_time_notification_title)[current.ordinal()],
                notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void remindersThatAreOffSetNoAlarm() {
        settings.setTaskNotificationEnabled(false);
        settings.setMealNotificationEnabled(false);
        // Midnight today has always passed by the time the test runs.
        settings.setTaskNotificationTime(atHourToday(0));

        TaskNotifier.maybeScheduleNewTasksReminder(context);
        MealReminderManager.maybeScheduleNextReminder(context);

        // With both reminders off, no alarm is set.
        assertNull(alarms.peekNextScheduledAlarm());
        // The next task reminder time is still worked out and kept: midnight has passed, so tomorrow.
        assertTrue(settings.getTaskNotificationTime().after(Calendar.getInstance()));
    }
}
