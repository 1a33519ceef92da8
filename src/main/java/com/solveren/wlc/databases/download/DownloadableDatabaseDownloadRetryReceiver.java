/*
 * Schedules retries of a failed database download with exponential back-off and restarts the
 * download when the alarm fires. The retry count is kept in the download URI's fragment, so it
 * travels with the URI rather than in separate storage. A retry that would fall on a later
 * calendar day is not scheduled, and the chain of retries stops there. Retried downloads never
 * allow mobile data.
 */
package com.solveren.wlc.databases.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabaseDefinition;
import com.solveren.wlc.databases.PreloadedDatabases;
import com.lorbebex.noom.communication.NoomPingingUtils;

import java.util.Calendar;

public class DownloadableDatabaseDownloadRetryReceiver extends BroadcastReceiver {
    /**
     * onReceive compares intents against this action and ignores any others.
     */
    private static final String INTENT_ACTION = "com.solveren.wlc.databases.download.DownloadableDatabaseDownloadRetryReceiver.RETRY";
    private static final String EXTRA_DEFINITION_NAME = "EXTRA_DEFINITION_NAME";
    private static final String EXTRA_DOWNLOAD_URI = "EXTRA_DOWNLOAD_URI";
    private static final int BASE_RETRY_IN_MINUTES = 5;

    /**
     * Trace: with no fragment the count is 0, the delay is 5 minutes and the new fragment is "0".
     * Fragment "0" gives count 1, 10 minutes and fragment "1". Fragment "2" gives count 3 and 40
     * minutes.
     */
    public static void scheduleDownloadRetry(Context context, PreloadedDatabaseDefinition<?> definition, Uri downloadUri) {
        int currentNumberOfRetries = 0;
        String fragment = downloadUri.getFragment();
        if (!StringUtils.isEmpty(fragment)) {
            currentNumberOfRetries = Integer.parseInt(fragment)+1;
        }

        Calendar now = Calendar.getInstance();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.add(Calendar.MINUTE, getRetryIntervalInMinutes(currentNumberOfRetries));
        // Once the delay reaches past midnight, no alarm is set, which ends the retries.
        if (SqlDateUtils.timestampsAreOnTheSameDay(now, alarmTime)) {
            // The count is written into the fragment of the URI that will be downloaded again, so
            // the next call to this method can read it back.
            Uri newDownloadUri = downloadUri.buildUpon().fragment(Integer.toString(currentNumberOfRetries)).build();
            Bundle extras = new Bundle();
            extras.putString(EXTRA_DEFINITION_NAME, definition.name);
            extras.putParcelable(EXTRA_DOWNLOAD_URI, newDownloadUri);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm uses RTC_WAKEUP, so it fires at the wall-clock time even if the device is
            // asleep.
            PendingIntent pendingIntent = NoomPingingUtils.cancelExistingAndGetNewPendingIntent(context, DownloadableDatabaseDownloadRetryReceiver.class, INTENT_ACTION, extras);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadableDatabaseDownloadRetryReceiver.INTENT_ACTION.equals(intent.getAction())) {
            String definitionName = intent.getStringExtra(EXTRA_DEFINITION_NAME);
            Uri downloadUri = intent.getParcelableExtra(EXTRA_DOWNLOAD_URI);

            // Both extras are required; an intent without either one is ignored.
            if (!StringUtils.isEmpty(definitionName) && downloadUri != null) {
                PreloadedDatabaseDefinition<?> definition = PreloadedDatabases.getDefinitionByName(definitionName);
                DatabaseUpdateDownloader databaseUpdateDownloader = new DatabaseUpdateDownloader(context);
                // Passing false means a retry is limited to Wi-Fi, even if the first attempt
                // allowed mobile data.
                databaseUpdateDownloader.startDownload(definition, downloadUri, false);
            }
        }
    }

    /**
     * The delay is 5 * 2^n minutes: n=0 gives 5, n=2 gives 20. The double from Math.pow is
     * truncated to an int.
     */
    private static int getRetryIntervalInMinutes(int currentNumberOfRetries) {
        int retryInMinutes = (int) Math.pow(2, currentNumberOfRetries);
        retryInMinutes *= BASE_RETRY_IN_MINUTES;
        return retryInMinutes;
    }
}
