/*
 * Shows the daily reminder that new training tasks are waiting. maybeScheduleNewTasksReminder
 * works out the next reminder time from the stored hour, or from the wakeup hour if no hour is
 * stored. It saves that time and, when task notifications are enabled, sets an alarm that repeats
 * daily. When the alarm fires with the reminder action, the notification is posted, unless it is
 * the second training day, when it is cancelled. The posted notification opens the app with a TASK
 * forwarding extra for NotificationSettingsHelper.
 */
package com.lorbebex.noom.trainer.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.wlc.notification.NotificationInfo;
import com.solveren.wlc.notification.NotificationInfoBuilder;
import com.solveren.wlc.notification.NotificationUtils;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noomserver.shared.LoggingPriority;
import com.lorbebex.resources.R;

import java.util.Calendar;

/**
 * This class is responsible for scheduling and presenting alarm notifications for newly available training tasks
 */
public class TaskNotifier extends BroadcastReceiver
{
    /**
     * A string resource ID is used as the notification ID, shared by posting and cancelling.
     */
    private static final int NEW_TASK_NOTIFICATION_ID = R.string.task_notification_tasks_waiting;

    private static final String REMINDER_INTENT_ACTION = "com.lorbebex.noom.trainer.notification.TASK_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(REMINDER_INTENT_ACTION))
        {
            maybeShowNewTasksReminder(context);
        }
    }
    
    public static void cancelTaskNotification(Context context) {
    	
    	NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NEW_TASK_NOTIFICATION_ID);
    }

    private static void maybeShowNewTasksReminder(Context context)
    {
        NotificationSettings settings = new NotificationSettings(context);

        // Checked again when the alarm fires, so disabling task notifications after scheduling
        // stops the post.
        if (settings.isTaskNotificationEnabled())
        {
            Resources res = context.getResources();
            CharSequence contentTitle = res.getString(R.string.task_notification_headline);
            CharSequence contentText = res.getString(R.string.task_notification_tasks_waiting);
            NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);

            // On the second day of training no notification is posted and any earlier one is cancelled.
            boolean isSecondDayOfTraining = trainerSettings.getDayOfTraining() == 2;
            if(isSecondDayOfTraining){
                cancelTaskNotification(context);
            } else {
                showNotification(context, contentTitle, contentText, NEW_TASK_NOTIFICATION_ID);
            }
        }
    }

    public static void maybeScheduleNewTasksReminder(Context context)
    {
        NotificationSettings settings = new NotificationSettings(context);
        Calendar cal = getCalendarForTodaysReminder(context);

        // Example: the stored hour is 7 and it is now 9:30, so today at 7:00 has passed and the
        // reminder moves to tomorrow at 7:00.
        if (cal.before(Calendar.getInstance()))
        {
            // user might have requested a time which already passed today
            // if so, set the date to tomorrow
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The computed time is saved even when notifications are disabled. On later calls only its
        // hour is read back.
        settings.setTaskNotificationTime(cal);

        if (settings.isTaskNotificationEnabled())
        {
            SystemAlarmScheduler alarmScheduler = new SystemAlarmScheduler(context, REMINDER_INTENT_ACTION, true);
            // The alarm repeats every DAY_IN_MILLIS from the first trigger.
            alarmScheduler.scheduleAlarm(cal.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
        }
    }

    private static void showNotification(Context context, CharSequence contentTitle, CharSequence contentText, int taskNotificationId)
    {

        Intent notificationIntent = NoomLauncher.getIntentToLaunchNoom(context);
        // The TASK tag lets NotificationSettingsHelper.onActivityResumed recognise that the app
        // was opened from this notification.
        NotificationSettingsHelper.addForwardingExtras(notificationIntent, NotificationSettingsHelper.NotificationType.TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any matching pending
        // intent. autoCancel removes the notification when it is tapped.
        NotificationInfo notificationInfo = new NotificationInfoBuilder().id(taskNotificationId).title((String) contentTitle).body((String) contentText)
                .intent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).autoCancel(true).createNotificationInfo();

        NotificationUtils.showNotification(context, notificationInfo);

        CoachBaseApi.eventTracker("notification_shown", NotificationSettingsHelper.NotificationType.TASK.toString())
                .withPriority(LoggingPriority.FIVE_PERCENT)
                .sendDelayed();
    }

    private static Calendar getCalendarForTodaysReminder(Context context)
    {
        NotificationSettings settings = new NotificationSettings(context);

        Calendar notificationCalendar = settings.getTaskNotificationTime();

        int hourDigit;
        if (notificationCalendar == null)
        {
            // no notification time was set, use the user's wakeup time
            CalorificSettings calorificSettings = new CalorificSettings(context);
            hourDigit = calorificSettings.getWakeupHour();
        }
        else
        {
            // Only the hour is kept. A stored time of 7:45 gives a reminder at 7:00.
            hourDigit = notificationCalendar.get(Calendar.HOUR_OF_DAY);
        }

        // Get the current time
        Calendar cal = Calendar.getInstance();
        // Set the reminder hour on today's date
        cal.set(Calendar.HOUR_OF_DAY, hourDigit);
        // Minutes are set to 0, but seconds and milliseconds keep the values from
        // Calendar.getInstance().
        cal.set(Calendar.MINUTE, 0);
        return cal;
    }
}
