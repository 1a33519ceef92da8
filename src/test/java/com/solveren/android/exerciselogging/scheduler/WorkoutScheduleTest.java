/*
 * Exercises the weekly workout schedule held by WorkoutScheduleCache: workouts are added per
 * weekday, saved to and loaded from the preferences, and turned into reminder alarms by
 * ReminderScheduler. The edit screen's day list is driven by item clicks and its time dialog, and
 * the alarm it sets is then handed to SystemAlarmReceiver to check the notification it posts.
 * Every test begins from the cached schedule with all seven days cleared, since that cached
 * instance outlives a single test.
 */
package com.solveren.android.exerciselogging.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TimePicker;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.CardioTrainer.weightloss.reminders.ReminderScheduler;
import com.lorbebex.CardioTrainer.weightloss.reminders.SystemAlarmReceiver;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The weekly workout schedule: stored in the preferences, read back, and its next reminder set as an alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutScheduleTest {

    private Application app;
    /**
     * The cached instance the app itself uses, so workouts added here are what the screens and
     * ReminderScheduler see.
     */
    private WorkoutSchedule schedule;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        schedule = WorkoutScheduleCache.getCachedWorkoutSchedule(app);
        // Calendar.SUNDAY through Calendar.SATURDAY are consecutive, so the loop clears every
        // weekday once.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            schedule.removeWorkoutsForDay(day);
        }
    }

    /**
     * Moves the current time to the given weekday, hour and minute; the seconds and milliseconds
     * keep their current values.
     */
    private static Calendar at(int dayOfWeek, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    @Test
    public void savedScheduleLoadsBackAndTheEarliestReminderIsScheduled() {
        // The three numbers are reminder minutes, distance in meters and duration in milliseconds,
        // as the getters below show. Monday has a 30-minute reminder and 5000 m, Thursday a
        // 15-minute reminder and 30 minutes, and Saturday no reminder at all.
        schedule.addWorkout(new ScheduledWorkout(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, at(Calendar.MONDAY, 7, 30), 30, 5000, 0));
        schedule.addWorkout(new ScheduledWorkout(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, at(Calendar.THURSDAY, 18, 0), 15, 0, 1800000));
        schedule.addWorkout(new ScheduledWorkout(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, at(Calendar.SATURDAY, 9, 0), 0, 0, 0));
        schedule.saveSchedule(app);

        // A new instance loaded from the preferences shows that saveSchedule persisted the values
        // and that they are not just kept in memory.
        WorkoutSchedule loaded = new WorkoutSchedule();
        loaded.loadSchedule(app);
        // A day with no workouts gives null, not an empty list.
        assertNull(loaded.getWorkoutsForDay(Calendar.SUNDAY));
        ScheduledWorkout thursday = loaded.getWorkoutsForDay(Calendar.THURSDAY).get(0);
        assertEquals(18, thursday.getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, thursday.getReminderInMinutes());
        assertEquals(1800000, thursday.getDurationInMillis());
        assertEquals(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, thursday.getExerciseType());
        assertEquals(5000, loaded.getWorkoutsForDay(Calendar.MONDAY).get(0).getDistanceInMeters(), 1e-9);
        // A reminder of 0 minutes means the workout has no reminder.
        assertTrue(!loaded.getWorkoutsForDay(Calendar.SATURDAY).get(0).hasReminder());

        new ReminderScheduler(app).scheduleNextExerciseReminder();

        // The expected alarm is the earlier of the Monday and Thursday reminders; Saturday is left
        // out because it has none.
        long monday = loaded.getWorkoutsForDay(Calendar.MONDAY).get(0).calculateNextReminderTime().getTimeInMillis();
        long thursdayReminder = thursday.calculateNextReminderTime().getTimeInMillis();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the next scheduled alarm is compared, so just the earliest reminder is checked.
        assertEquals(Math.min(monday, thursdayReminder), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void nextReminderIsTheComingWeekdayBeforeTheStartAndNeverInThePast() {
        ScheduledWorkout workout = new ScheduledWorkout(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, at(Calendar.WEDNESDAY, 0, 10), 20, 0, 0);
        Calendar reminder = workout.calculateNextReminderTime();

        // 20 minutes before Wednesday 0:10 is Tuesday 23:50, within the coming week.
        assertEquals(Calendar.TUESDAY, reminder.get(Calendar.DAY_OF_WEEK));
        // Subtracting the reminder crosses midnight, moving the day back as well as the clock.
        assertEquals(23, reminder.get(Calendar.HOUR_OF_DAY));
        assertEquals(50, reminder.get(Calendar.MINUTE));
        // Together these bound the reminder to the coming week: after now, and at most 7 × 24 ×
        // 3600 × 1000 ms ahead.
        assertTrue(reminder.after(Calendar.getInstance()));
        assertTrue(reminder.getTimeInMillis() - System.currentTimeMillis() <= 7L * 24 * 3600 * 1000);
    }

    @Test
    public void scheduleScreenListsPlannedDaysTappingOneClearsItAndAnAddedWorkoutIsReminded() {
        schedule.addWorkout(new ScheduledWorkout(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, at(Calendar.FRIDAY, 18, 0), 0, 0, 0));
        // Builds the schedule screen only after the Friday workout is added, so its list is built
        // with it.
        EditWorkoutScheduleActivity screen = Robolectric.buildActivity(EditWorkoutScheduleActivity.class).setup().get();
        ListView days = (ListView) screen.findViewById(R.id.workout_schedule_list);
        shadowOf(Looper.getMainLooper()).idle();
        // One row per weekday.
        assertEquals(7, days.getAdapter().getCount());
        // Row positions are weekday minus Calendar.SUNDAY, so Friday (6) is position 5.
        String friday = (String) days.getAdapter().getItem(Calendar.FRIDAY - Calendar.SUNDAY);
        assertTrue(friday, friday.contains(screen.getString(R.string.exercise_type_walking)));

        // Tapping a day that has workouts clears that day, both in storage and in the row text.
        days.performItemClick(null, Calendar.FRIDAY - Calendar.SUNDAY, 0);

        WorkoutSchedule stored = new WorkoutSchedule();
        stored.loadSchedule(app);
        assertNull(stored.getWorkoutsForDay(Calendar.FRIDAY));
        // The cleared Friday row no longer has two spaces in a row.
        assertEquals(-1, ((String) days.getAdapter().getItem(Calendar.FRIDAY - Calendar.SUNDAY)).indexOf("  "));

        // Today at 9:00, set in the time dialog: its reminder alarm, when it goes off, posts the workout.
        days.performItemClick(null, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.scheduled_time)).setCurrentHour(9);
        ((TimePicker) dialog.findViewById(R.id.scheduled_time)).setCurrentMinute(0);
        // Confirming the dialog adds the workout and schedules its reminder alarm.
        AppStart.tap(dialog.findViewById(R.id.simple_dialog_button));
        // Robolectric delivers no broadcast whose data the receiver's filter names, so the alarm's
        // intent is handed to the receiver as Android would when the alarm goes off.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Peeks at the alarm without removing it and passes along the intent saved in its pending
        // intent.
        new SystemAlarmReceiver().onReceive(app, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());

        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.exercise_reminder_text);
        assertNotNull("reminder posted", reminder);
        // The ticker names the default type and the 9:00 start set in the dialog.
        assertTrue(reminder.tickerText.toString(), reminder.tickerText.toString().startsWith("Time for your Walking at 9:00"));
    }
}
