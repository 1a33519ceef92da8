/*
 * Helpers for alarm-driven broadcasts: they build the PendingIntent for a receiver class and
 * action, test whether one exists, cancel its alarm and compute the next daily alarm time. Every
 * PendingIntent uses request code 0, so matches depend on receiver class and action only, since
 * extras take no part in intent matching.
 */
package com.lorbebex.noom.communication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.common.utils.TimeUtils;

import java.util.Calendar;

public class NoomPingingUtils {

    public static PendingIntent getPendingIntent(Context appContext, Class<? extends BroadcastReceiver> receiverClass,
                                                 String intentAction) {
        // Flags of 0 return an existing matching PendingIntent or create a new one.
        return getPendingIntent(appContext, receiverClass, intentAction, 0, null);
    }

    public static PendingIntent cancelExistingAndGetNewPendingIntent(Context appContext,
                                                                     Class<? extends BroadcastReceiver> receiverClass,
                                                                     String intentAction,
                                                                     Bundle extras) {
        // FLAG_CANCEL_CURRENT discards any matching PendingIntent before making a new one, so the
        // new extras take effect and the old one can no longer fire.
        return getPendingIntent(appContext, receiverClass, intentAction, PendingIntent.FLAG_CANCEL_CURRENT, extras);
    }

    public static boolean isBroadcastScheduled(Context appContext, Class<? extends BroadcastReceiver> receiverClass,
                                               String intentAction) {
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating one, so a non-null
        // result means a matching PendingIntent still exists.
        PendingIntent pendingBroadcast = getPendingIntent(appContext, receiverClass, intentAction, PendingIntent.FLAG_NO_CREATE, null);
        return (pendingBroadcast != null);
    }

    private static PendingIntent getPendingIntent(Context appContext, Class<? extends BroadcastReceiver> receiverClass,
                                                  String intentAction, int flags, Bundle extras) {
        Intent alarmIntent = new Intent(appContext, receiverClass);
        if (intentAction != null) {
            alarmIntent.setAction(intentAction);
        }
        // An empty bundle is treated the same as null and adds no extras.
        if (extras != null && !extras.isEmpty()) {
            alarmIntent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(appContext, 0, alarmIntent, flags);
    }

    /**
     *
     * @param hourOfDay in the user's default timezone
     * @param minuteOfHour set to 0 to indicate top of the hour
     * @param maximumNumberOfSecondsOfRandomOffset set to 0 for no randomization
     * @return a Calendar with wall time in the user's default timezone set to the next occurrence of the desired hour.
     */
    public static Calendar getFutureAlarmTime(int hourOfDay, int minuteOfHour, int maximumNumberOfSecondsOfRandomOffset) {
        // For example, at 14:30 a request for 9:15 lands on today at 9:15, which is before now, so
        // it moves to tomorrow at 9:15, while a request for 18:00 stays today. The random offset
        // is added after this check, so it is never compared with now.
        Calendar futureAlarmTime = TimeUtils.getCalendarAtHourOfDay(hourOfDay);
        futureAlarmTime.set(Calendar.MINUTE, minuteOfHour);
        Calendar now = Calendar.getInstance();
        if (futureAlarmTime.before(now)) {
            // Move it ahead by one day.
            futureAlarmTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        TimeUtils.addRandomOffsetInSeconds(futureAlarmTime, maximumNumberOfSecondsOfRandomOffset, true);
        return futureAlarmTime;
    }

    public static void cancelAlarm(Context appContext, Class<? extends BroadcastReceiver> receiverClass,
                                   String intentAction) {
        // Cancels only when a matching PendingIntent exists, so none is created just to be
        // cancelled, and AlarmManager.cancel removes alarms whose intent matches the same class
        // and action.
        if (isBroadcastScheduled(appContext, receiverClass, intentAction)) {
            PendingIntent alarmIntent = getPendingIntent(appContext, receiverClass, intentAction);
            AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
        }
    }

}
