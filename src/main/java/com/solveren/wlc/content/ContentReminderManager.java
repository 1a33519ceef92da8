/*
 * Acts as a broadcast receiver: each time the reminder fires, it may post a notification that
 * opens today's web task, falling back to yesterday's, and then sets the next alarm two days
 * ahead. A notification is shown only when the new-content setting is on and the stored curriculum
 * is structured. CurriculumSettings keeps a count of consecutive notifications; once the count
 * reaches three, the feature is turned off instead. The stored alarm time lets
 * shouldScheduleNextReminder skip rescheduling within an hour.
 */
package com.solveren.wlc.content;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.TaskStackBuilder;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.notification.NotificationInfo;
import com.solveren.wlc.notification.NotificationInfoBuilder;
import com.solveren.wlc.notification.NotificationUtils;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.client.ClientTaskGenerator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.notification.NotificationSettings;
import com.lorbebex.noom.trainer.notification.NotificationSettingsHelper;
import com.lorbebex.noomserver.shared.LoggingPriority;
import com.lorbebex.resources.R;

import java.util.Calendar;

/**
 * In charge of scheduling and showing reminders for new content
 */
public class ContentReminderManager extends BroadcastReceiver {
    /**
     * Action string passed to SystemAlarmScheduler for the reminder alarm.
     */
    private static final String REMINDER_INTENT_ACTION = "com.solveren.wlc.content.NEW_CONTENT_REMINDER";

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);
        // The next alarm is scheduled even when no notification was shown, so the reminder keeps
        // firing every two days.
        scheduleNextReminder(context);
    }

    public static void showNotification(Context context) {
        NotificationSettings notificationSettings = new NotificationSettings(context);
        if (notificationSettings.isNewContentNotificationEnabled()) {
            final CurriculumSettings curriculumSettings = new CurriculumSettings(context);
            Curriculum curriculum = curriculumSettings.getCurriculum();
            if (curriculum != null && curriculum.isStructured()) {
                int notificationsCount = curriculumSettings.getConsecutiveUnreadNotificationsCount();
                // The counter goes up only when a notification is shown. With counts 0, 1 and 2 a
                // notification appears and the count becomes 1, 2 and 3; on the next firing the
                // count of 3 turns the setting off and resets the count to 0, and nothing is
                // shown.
                if (notificationsCount >= 3) {
                    notificationSettings.setNewContentNotificationEnabled(false);
                    curriculumSettings.setConsecutiveUnreadNotificationsCount(0);
                } else {
                    // The tasks for today are regenerated before the lookup, so the current day's
                    // task list is up to date.
                    ClientTaskGenerator.updateTasks(context, Calendar.getInstance());
                    TaskDecorator task = TasksTable.getTaskOfTypeForDay(context, Calendar.getInstance(), Task.TaskType.WEB);
                    if (task == null) {
                        // check the day before, the stack might not be updated every day
                        Calendar yesterday = Calendar.getInstance();
                        // Adding -1 to DAY_OF_WEEK moves the date back one calendar day, across
                        // week boundaries as well.
                        yesterday.add(Calendar.DAY_OF_WEEK, -1);
                        task = TasksTable.getTaskOfTypeForDay(context, yesterday, Task.TaskType.WEB);
                    }
                    if (task != null) {
                        Intent openArticleIntent = task.getActionIntent();
                        NotificationSettingsHelper.addForwardingExtras(openArticleIntent,
                                NotificationSettingsHelper.NotificationType.NEW_CONTENT);

                        // The back stack holds the app launcher and then the article, so pressing
                        // back from the article returns to the app instead of leaving it.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(NoomLauncher.getIntentToLaunchNoom(context));
                        stackBuilder.addNextIntent(openArticleIntent);
                        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0
                        // take this task's extras.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                        Resources resources = context.getResources();
                        String appName = resources.getString(R.string.app_name_noom);
                        // The notification id is a string resource id, reused by
                        // cancelTaskNotification; each new notification replaces the previous one.
                        NotificationInfo notificationInfo = new NotificationInfoBuilder()
                                .id(R.string.new_content_notification_id)
                                .title(appName)
                                .body(context.getString(R.string.new_content_notification_msg, appName, task.getTitle()))
                                .intent(pendingIntent)
                                .autoCancel(true)
                                .createNotificationInfo();
                        NotificationUtils.showNotification(context, notificationInfo);

                        curriculumSettings.setConsecutiveUnreadNotificationsCount(notificationsCount+1);
                        CoachBaseApi.eventTracker("notification_shown",
                                NotificationSettingsHelper.NotificationType.NEW_CONTENT.toString())
                                .withPriority(LoggingPriority.FIVE_PERCENT)
                                .sendDelayed();
                    }
                }
            }
        }
    }

    public static void scheduleNextReminder(Context appContext) {
        Calendar nextNotificationDate = Calendar.getInstance();
        // The next reminder is set for the same time of day, two days later.
        nextNotificationDate.add(Calendar.DAY_OF_WEEK, 2);

        SystemAlarmScheduler alarmScheduler = new SystemAlarmScheduler(appContext, REMINDER_INTENT_ACTION, false);
        alarmScheduler.scheduleAlarm(nextNotificationDate.getTimeInMillis(), 0);

        CurriculumSettings curriculumSettings = new CurriculumSettings(appContext);
        // Records when the alarm was set so that shouldScheduleNextReminder can suppress
        // duplicates.
        curriculumSettings.setLastAlarmScheduledTime();
    }

    /**
     * 3600000 ms is one hour. If an alarm was set 30 minutes ago this returns false; after 60
     * minutes or more it returns true.
     */
    public static boolean shouldScheduleNextReminder(Context appContext) {
        CurriculumSettings curriculumSettings = new CurriculumSettings(appContext);
        long currentTime = System.currentTimeMillis();

        // within the last hour a new alarm was scheduled
        // dont schedule a new one to avoid duplicate nagger
        return (currentTime - curriculumSettings.getLastAlarmScheduledTime() >= 3600000L);
    }

    /**
     * Removes the new-content notification, using the same id it was posted with.
     */
    public static void cancelTaskNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.new_content_notification_id);
    }
}
