/*
 * A BroadcastReceiver that shows the curriculum-start notification and then schedules the next
 * one. scheduleNextReminder reads the stored start date and, if that date is late enough, sets an
 * alarm under REMINDER_INTENT_ACTION for noon on the day before it. CurriculumDataRefresher also
 * calls scheduleNextReminder after each successful fetch.
 */
package com.solveren.wlc.curriculum;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.wlc.notification.NotificationInfo;
import com.solveren.wlc.notification.NotificationInfoBuilder;
import com.solveren.wlc.notification.NotificationUtils;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noomserver.shared.LoggingPriority;
import com.lorbebex.resources.R;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

public class CurriculumReminderManager extends BroadcastReceiver {
    private static final String NOTIFICATION_TYPE = "curriculum";
    private static final String REMINDER_INTENT_ACTION = "com.solveren.wlc.curriculum.CURRICULUM_START_REMINDER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rescheduling right after showing does not repeat this reminder. The alarm fires at noon
        // on the day before start date D, so the cutoff computed in scheduleNextReminder is D+1,
        // and D is rejected.
        showNotification(context);
        scheduleNextReminder(context);
    }

    public static void showNotification(Context context) {
        Resources resources = context.getResources();

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // launch intent, so the notification always opens with the current one.
        PendingIntent intent = PendingIntent.getActivity(context, 0, NoomLauncher.getIntentToLaunchNoom(context), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationInfo notificationInfo = new NotificationInfoBuilder()
                .id(R.string.noom__curriculum_notification_id)
                .title(resources.getString(R.string.curriculum_start_notification_title))
                .body(resources.getString(R.string.curriculum_start_notification_msg))
                .intent(intent)
                .autoCancel(true)
                .createNotificationInfo();
        NotificationUtils.showNotification(context, notificationInfo);
        CoachBaseApi.eventTracker("notification_shown", NOTIFICATION_TYPE).withPriority(LoggingPriority.FIVE_PERCENT).sendDelayed();
    }

    /**
     * Computes the earliest start date whose eve-noon reminder is still ahead. At 09:00 Monday the
     * cutoff is Tuesday, so a Tuesday start gets an alarm at Monday 12:00. At 12:00 or later on
     * Monday the cutoff moves to Wednesday.
     */
    public static void scheduleNextReminder(Context appContext) {
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.HOUR_OF_DAY) >= 12){
            // Adding to DAY_OF_WEEK advances the date by whole days, crossing week boundaries like
            // a plain day add.
            today.add(Calendar.DAY_OF_WEEK, 1);
        }
        today = TimeUtils.getBeginningOfDay(today.getTimeInMillis());
        today.add(Calendar.DAY_OF_WEEK, 1);

        Calendar nextCurriculumStartDate = getCurriculumStartDateOnOrAfterDate(appContext, today);

        if (nextCurriculumStartDate != null){
            // Rebuilds the calendar from the start date's year, month and day, then sets it to
            // noon and moves it back one day.
            Calendar notificationTime = TimeUtils.getCalendarForDate(nextCurriculumStartDate.get(Calendar.YEAR), nextCurriculumStartDate.get(Calendar.MONTH), nextCurriculumStartDate.get(Calendar.DATE));
            TimeUtils.changeTimeToHour(notificationTime, 12);
            notificationTime.add(Calendar.DAY_OF_YEAR, -1);

            SystemAlarmScheduler alarmScheduler = new SystemAlarmScheduler(appContext, REMINDER_INTENT_ACTION, false);
            alarmScheduler.scheduleAlarm(notificationTime.getTimeInMillis(), 0);
        }
    }
    
    private static Calendar getCurriculumStartDateOnOrAfterDate(Context appContext, Calendar date){
        CurriculumSettings curriculumSettings = new CurriculumSettings(appContext);

        LocalDate targetStartDate = DateUtils.getLocalDateFromCalendar(date);
        LocalDate nextStartDate = curriculumSettings.getCurriculumStartDate();

        // Returns the stored start date only when it is on or after the cutoff; otherwise it
        // returns null, and no alarm is scheduled.
        return nextStartDate != null && ! nextStartDate.isBefore(targetStartDate) ? DateUtils.getCalendarFromLocalDate(nextStartDate) : null;
    }
}
