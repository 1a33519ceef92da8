package com.lorbebex.common.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sets an alarm through AlarmManager that broadcasts an intent with the given action (and data,
 * if set) within this app, with its trigger time as the "REMINDER_TIMESTAMP_EXTRA" extra. A new
 * alarm with the same action and data replaces the earlier one.
 */
public class SystemAlarmScheduler {
    private final Context appContext;
    private final String intentAction;
    private final boolean wakeUpDevice;
    private Uri intentData;

    /**
     * @param wakeUpDevice whether the alarm wakes the device up (RTC_WAKEUP) or waits until it is
     *                     awake (RTC)
     */
    public SystemAlarmScheduler(Context context, String intentAction, boolean wakeUpDevice) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.intentAction = intentAction;
        this.wakeUpDevice = wakeUpDevice;
    }

    public void setIntentData(Uri intentData) {
        this.intentData = intentData;
    }

    /**
     * @param triggerAtMillis wall-clock time of the first alarm
     * @param repeatIntervalInMillis interval between repeats; 0 for a single alarm
     */
    public void scheduleAlarm(long triggerAtMillis, long repeatIntervalInMillis) {
        Intent intent = new Intent(intentAction);
        intent.setPackage(appContext.getPackageName());
        if (intentData != null) {
            intent.setData(intentData);
        }
        intent.putExtra("REMINDER_TIMESTAMP_EXTRA", triggerAtMillis);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        int type = wakeUpDevice ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        if (repeatIntervalInMillis > 0) {
            alarmManager.setRepeating(type, triggerAtMillis, repeatIntervalInMillis, pendingIntent);
        } else {
            alarmManager.set(type, triggerAtMillis, pendingIntent);
        }
    }
}
