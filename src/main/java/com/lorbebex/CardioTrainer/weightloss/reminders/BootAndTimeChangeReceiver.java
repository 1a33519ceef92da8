package com.lorbebex.CardioTrainer.weightloss.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorbebex.common.android.utils.DebugUtils;

/**
 * A {@link BroadcastReceiver} that schedules the next reminders when it receives a boot or time change
 * broadcast.
 */
public class BootAndTimeChangeReceiver extends BroadcastReceiver {

    /**
     * Runs on boot and on clock or time-zone changes, when alarms set earlier may be gone or land
     * at the wrong wall-clock time.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ReminderScheduler reminderScheduler = new ReminderScheduler(context);
            reminderScheduler.scheduleNextReminders();
        } catch (Throwable t) {
            // Catches Throwable so a scheduling failure is logged and flagged instead of crashing
            // the receiver.
            DebugUtils.debugLog("BootAndTimeChangeReceiver", t.getMessage() + " " + Log.getStackTraceString(t));
            DebugUtils.assertError();
        }
    }

}
