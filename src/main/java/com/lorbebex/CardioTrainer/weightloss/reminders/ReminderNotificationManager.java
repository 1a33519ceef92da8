/*
 * Posts an exercise reminder notification for each workout scheduled today, in one of two styles.
 * showExerciseNotification reads the cached schedule and selects today's workouts by Calendar day
 * of week. When the ongoing 7-day summary is enabled, each workout gets a standard notification
 * with a title. Otherwise it gets the custom view from ScheduleStatusController. The reminder text
 * combines the exercise name with the workout start time, formatted with a locale-specific time
 * pattern.
 */
package com.lorbebex.CardioTrainer.weightloss.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solveren.android.exerciselogging.exercise.ExerciseIcons;
import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.android.exerciselogging.scheduler.ScheduleStatusController;
import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.solveren.android.exerciselogging.scheduler.WorkoutSchedule;
import com.solveren.android.exerciselogging.scheduler.WorkoutScheduleCache;
import com.solveren.android.exerciselogging.scheduler.WorkoutScheduleSettings;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.NotificationHelper;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class ReminderNotificationManager {

    /**
     * "h:mm a" gives text such as "7:05 PM". Both formats are built once, with the default locale
     * at class load.
     */
    private static final DateFormat EXERCISE_SCHEDULE_REMINDER_DATE_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());

    /**
     * The Korean pattern puts the AM/PM marker before the time.
     */
    private static final DateFormat KOREAN_EXERCISE_SCHEDULE_REMINDER_DATE_FORMAT = new SimpleDateFormat("a h:mm", Locale.getDefault());

    private final Context context;
    private final ExerciseIcons exerciseIcons;

    public ReminderNotificationManager(Context context) {
        this.context = context;
        this.exerciseIcons = new ExerciseIcons(context);
    }

    /**
     * context is null, so ExerciseIcons is built with a null context.
     */
    protected ReminderNotificationManager() {
        this.context = null;
        this.exerciseIcons = new ExerciseIcons(context);
    }

    /**
     * NotificationHelper is built with the same resource ID that showExerciseNotification uses in
     * notify.
     */
    public void hideExeciseNotification() {
        NotificationHelper notificationHelper = new NotificationHelper(context, R.string.exercise_reminder_text);
        notificationHelper.cancelNotification();
    }

    private DateFormat getDateFormatForLocale() {
        if (LocaleUtils.isLocale(Locale.KOREA)) {
            return KOREAN_EXERCISE_SCHEDULE_REMINDER_DATE_FORMAT;
        }
        return EXERCISE_SCHEDULE_REMINDER_DATE_FORMAT;
    }

    public void showExerciseNotification() {
        WorkoutScheduleSettings workoutScheduleSettings = new WorkoutScheduleSettings(context);
        if (workoutScheduleSettings.getShowExerciseReminders()) {
            WorkoutSchedule schedule = WorkoutScheduleCache.getCachedWorkoutSchedule(context);

            // Retrieve today's workouts
            int currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // Days use Calendar.DAY_OF_WEEK numbering, from Sunday as 1 to Saturday as 7. A null
            // list means nothing is scheduled today.
            ArrayList<ScheduledWorkout> workoutsForCurrentDay = schedule.getWorkoutsForDay(currentDayOfWeek);
            if (workoutsForCurrentDay != null) {
                Iterator<ScheduledWorkout> iterWorkoutsForCurrentDay = workoutsForCurrentDay.iterator();
                while(iterWorkoutsForCurrentDay.hasNext()) {
                    ScheduledWorkout currentWorkout = iterWorkoutsForCurrentDay.next();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification;
                    // The summary setting is read again for each workout, so it picks which of the
                    // two builders runs.
                    Last7DaysNotificationSettings settings = new Last7DaysNotificationSettings(context);
                    if (settings.getIs7DaySummaryEnabled()) {
                        notification = createNotificationForOngoingScheduleView(currentWorkout);
                    } else {
                        notification = createNotificationWithScheduleStatusView(currentWorkout);
                    }

                    // Every workout posts under the same ID. With two workouts today, the second
                    // replaces the first, and each post plays the default sound and vibration.
                    notificationManager.notify(R.string.exercise_reminder_text, notification);
                }
            }
        }
    }

    /**
     * Used when the 7-day summary is off. The schedule status view becomes the content view, with
     * its title set to the reminder text. Request code 0 with FLAG_CANCEL_CURRENT cancels any
     * earlier PendingIntent for this intent before creating a new one.
     */
    private Notification createNotificationWithScheduleStatusView(ScheduledWorkout scheduledWorkout) {
        CharSequence reminderText = getReminderText(scheduledWorkout);

        ScheduleStatusController notificationController = ScheduleStatusController.createRemote(context);
        int iconResId = exerciseIcons.getResIdForExerciseType(scheduledWorkout.getExerciseType());
        Notification notification = new Notification(iconResId, reminderText, System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        Intent intent = NoomLauncher.getIntentToLaunchAndStartScheduledExercise(context);
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentView = notificationController.getRemoteViews();
        notification.contentView.setTextViewText(R.id.schedule_expanded_notification_title, reminderText);

        notificationController.updateDisplay();
        return notification;
    }

    /**
     * Used when the 7-day summary is on. It uses the standard layout through setLatestEventInfo
     * instead of the schedule status view. The title is the exercise name followed by the workout
     * text.
     */
    private Notification createNotificationForOngoingScheduleView(ScheduledWorkout scheduledWorkout) {
        CharSequence reminderText = getReminderText(scheduledWorkout);

        int iconResId = exerciseIcons.getResIdForExerciseType(scheduledWorkout.getExerciseType());
        Notification notification = new Notification(iconResId, reminderText, System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        CharSequence title = getExerciseDisplayName(scheduledWorkout) + " " + context.getString(R.string.workout_schedule_workout_text);
        Intent intent = NoomLauncher.getIntentToLaunchAndStartScheduledExercise(context);
        notification.setLatestEventInfo(context, title, reminderText,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        return notification;
    }

    private String getExerciseDisplayName(ScheduledWorkout scheduledWorkout) {
        return context.getString(ExerciseStrings.get(scheduledWorkout.getExerciseType()).name);
    }

    /**
     * The exercise_reminder_text resource is a format string that takes the exercise name first
     * and the formatted start time second. getStartTime returns a Calendar, and its getTime gives
     * the Date to format.
     */
    private CharSequence getReminderText(ScheduledWorkout scheduledWorkout) {
        return String.format(context.getString(R.string.exercise_reminder_text), getExerciseDisplayName(scheduledWorkout), getDateFormatForLocale().format(scheduledWorkout.getStartTime().getTime()));
    }
}
