/*
 * Schedules retries of a failed database version check, with an exponential back-off counted in
 * seconds. The alarm's extras carry the definition name and the next retry number. On firing, they
 * go to the definition's manager, which checks again using that number. A retry that would fall on
 * a later calendar day is not scheduled.
 */
package com.solveren.wlc.databases.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabaseDefinition;
import com.solveren.wlc.databases.PreloadedDatabases;
import com.lorbebex.noom.communication.NoomPingingUtils;

import java.util.Calendar;

public class DownloadableDatabaseUpdateRetryReceiver extends BroadcastReceiver {
    private static final String INTENT_ACTION = "com.solveren.wlc.databases.download.DownloadableDatabaseUpdateRetryReceiver.RETRY";
    private static final String EXTRA_DEFINITION_NAME = "EXTRA_DEFINITION_NAME";
    private static final String EXTRA_RETRY_COUNT = "EXTRA_RETRY_COUNT";
    private static final int BASE_RETRY_IN_SECONDS = 15;

    /**
     * Trace: n=0 waits 15 s and stores 1; n=1 waits 30 s and stores 2; n=4 waits 240 s and stores
     * 5.
     */
    public static void scheduleVersionCheckRetry(Context context, String definitionName, int currentNumberOfRetries) {
        Calendar now = Calendar.getInstance();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.add(Calendar.SECOND, getRetryIntervalInSeconds(currentNumberOfRetries));
        // Once the wait crosses midnight, no alarm is set and the retries end.
        if (SqlDateUtils.timestampsAreOnTheSameDay(now, alarmTime)) {
            Bundle extras = new Bundle();
            extras.putString(EXTRA_DEFINITION_NAME, definitionName);
            // The count is stored already incremented, so the receiver passes on the number of the
            // retry it is running.
            extras.putInt(EXTRA_RETRY_COUNT, currentNumberOfRetries+1);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = NoomPingingUtils.cancelExistingAndGetNewPendingIntent(context, DownloadableDatabaseUpdateRetryReceiver.class, INTENT_ACTION, extras);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadableDatabaseUpdateRetryReceiver.INTENT_ACTION.equals(intent.getAction())){
            String definitionName = intent.getStringExtra(EXTRA_DEFINITION_NAME);
            // -1 marks a missing count, and the check below rejects it.
            int currentNumberOfRetries = intent.getIntExtra(EXTRA_RETRY_COUNT, -1);

            if (!StringUtils.isEmpty(definitionName) && currentNumberOfRetries >= 0){
                PreloadedDatabaseDefinition<?> definition = PreloadedDatabases.getDefinitionByName(definitionName);
                // The name must resolve to a definition, because the result is used without a null
                // check.
                definition.getManager(context).ensureDatabaseIsAvailableAndCheckForNewestVersion(currentNumberOfRetries);
            }
        }
    }

    /**
     * The delay is 15 * 2^n seconds; the double from Math.pow is truncated to an int before
     * scaling.
     */
    private static int getRetryIntervalInSeconds(int currentNumberOfRetries){
        int retryInSeconds = (int) Math.pow(2, currentNumberOfRetries);
        retryInSeconds *= BASE_RETRY_IN_SECONDS;
        return retryInSeconds;
    }
}
