package com.lorbebex.calorific.replication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.sessions.FoodLoggingSessionManager;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;
import com.lorbebex.noom.coachredesign.DailyPedometerTaskSyncBroadcastReceiver;

import java.util.Calendar;

/**
 * Receiver class which manages scheduling of replication actions scheduled with delay.
 */
public class DelayedReplicationManager extends BroadcastReceiver {

    /**
     * Indicate how many minutes we will wait before replication operation
     */
    private static final int REPLICATION_DELAY_MINUTES = 5;


    /**
     * Actions for intent to be received from alarm scheduler
     */
    private static final String INTENT_ACTION = "com.lorbebex.calorific.replication.DELAYED_REPLICATION";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the alarm action scheduled below triggers work. A null action throws
        // NullPointerException.
        if (intent.getAction().equals(INTENT_ACTION)) {
            //Ensure all steps are synced to pedometer task database
            DailyPedometerTaskSyncBroadcastReceiver.syncPedometerTasksToActualStepsForPreviousDays(context);

            // And now to the desired operation
            CalorificReplicationService.syncToServer(context);
            FoodLoggingSessionManager.getInstance().flushSessions(context.getApplicationContext(), false);
        }
    }


    /**
     * Schedule calling of delayed replication after given delay
     * @param appContext Effective application context
     */
    public static void scheduleDelayedSyncToServer(final Context appContext) {
        // Example: a call at 10:00 sets the alarm for about 10:05.
        final Calendar replicationTime = Calendar.getInstance();
        replicationTime.add(Calendar.MINUTE, REPLICATION_DELAY_MINUTES);

        final SystemAlarmScheduler alarmScheduler = new SystemAlarmScheduler(appContext,
                INTENT_ACTION, true);
        alarmScheduler.scheduleAlarm(replicationTime.getTimeInMillis(), 0);
    }
}
