/*
 * Runs replication requests one at a time on a worker thread, each naming a download or an upload.
 * The static helpers start the service with the operation's enum name as the intent action, and
 * onHandleIntent parses that name back. Each operation then starts an AsyncTask around a fresh
 * CalorificReplicator, or, if the previous task of that kind has not finished, only broadcasts an
 * attach event. The tasks broadcast start and complete events through
 * CalorificReplicationBroadcastReceiver, and the download task also records the last download
 * timestamp.
 */
package com.lorbebex.calorific.replication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.DateUtils;
import com.lorbebex.calorific.settings.CalorificReplicationSettings;

import java.util.Calendar;

public class CalorificReplicationService extends IntentService {

    public static String KEY_ACCESS_CODE = "KEY_ACCESS_CODE";
    /**
     * The last task started for each direction is kept on this service instance so a repeated
     * request can tell whether one is still running.
     */
    private SyncToServerTask syncToServerTask;
    private SyncFromServerTask syncFromServerTask;


    @SuppressWarnings("unused") // Constructor is used by android's inner workings.
    public CalorificReplicationService() {
        // The name passed to IntentService is used for its worker thread.
        super(CalorificReplicationService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // With no application configuration, the failure is only logged to Crashlytics; no event
        // is broadcast, so listeners receive neither a start nor a complete event.
        if (AppConfiguration.get() == null) {
            final boolean isContextNull = (getApplicationContext() == null);
            Crashlytics.logException(new Exception("Replication error: Application configuration not set." +
                    "Aborting replication. Application context is null: " + isContextNull + "."));
        } else {
            // A new replicator is built for every intent, so it reads the current access code each
            // time.
            final CalorificReplicator replicator = new CalorificReplicator(this);

            // The action must be one of the Operation names set by doOperation; any other string
            // makes valueOf throw IllegalArgumentException.
            final Operation op = Operation.valueOf(intent.getAction());

            switch (op) {
                case SYNC_FROM_SERVER:
                    // Example: a second syncFromServer arrives while the first task is RUNNING, so
                    // only DOWNLOAD_ATTACH is sent and no second download starts. After FINISHED a
                    // new task is created, because an AsyncTask instance can execute only once.
                    if (syncFromServerTask != null && syncFromServerTask.getStatus() != AsyncTask.Status.FINISHED) {
                        CalorificReplicationBroadcastReceiver.notifyDownloadAttach(getApplicationContext());
                    } else {
                        syncFromServerTask = new SyncFromServerTask();
                        syncFromServerTask.execute(replicator);
                    }
                    break;
                case SYNC_TO_SERVER:
                    if (syncToServerTask != null && syncToServerTask.getStatus() != AsyncTask.Status.FINISHED) {
                        CalorificReplicationBroadcastReceiver.notifyUploadAttach(getApplicationContext());
                    } else {
                        syncToServerTask = new SyncToServerTask();
                        syncToServerTask.execute(replicator);
                    }
                    break;
            }
        }
    }

    /**
     * Delegates to DelayedReplicationManager, which sets an alarm five minutes ahead; when it
     * fires it calls syncToServer.
     */
    public static void scheduleDelayedSyncToServer(final Context appContext) {
        DelayedReplicationManager.scheduleDelayedSyncToServer(appContext);
    }

    public static void syncToServer(final Context context) {
        doOperation(context, Operation.SYNC_TO_SERVER);
    }

    public static void syncFromServer(final Context context) {
        doOperation(context, Operation.SYNC_FROM_SERVER);
    }

    /**
     * Notify all listeners if download is complete
     * @param appContext The application context
     * @param restoreStartTimestamp Starting timestamp of download
     */
    public static void notifyIfDownloadComplete(final Context appContext, final Calendar restoreStartTimestamp) {
        // Broadcasts DOWNLOAD_COMPLETE only if the stored last download time is later than the
        // given start. Example: started 10:00, last download 10:02, so it broadcasts. If either
        // value is null, nothing is sent.
        final CalorificReplicationSettings settings = new CalorificReplicationSettings(appContext);
        final Calendar lastDownloadTimestamp = settings.getLastDownloadTimestamp();
        if (restoreStartTimestamp != null && lastDownloadTimestamp != null) {
            if(DateUtils.isTimestampAfterTimestamp(lastDownloadTimestamp, restoreStartTimestamp))
                CalorificReplicationBroadcastReceiver.notifyDownloadComplete(appContext);
        }
    }

    private static void doOperation(final Context context, final Operation op) {
        // An explicit intent targets this service, and its action carries the operation name.
        final Intent intent = new Intent(context, CalorificReplicationService.class);
        intent.setAction(op.name());
        context.startService(intent);
    }

    /**
     * Represents possible synchronization operations.
     */
    private enum Operation {
        SYNC_FROM_SERVER, SYNC_TO_SERVER
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs the network
     * download between them.
     */
    private class SyncFromServerTask extends AsyncTask<CalorificReplicator, Void, Void> {

        @Override
        protected void onPreExecute() {
            CalorificReplicationBroadcastReceiver.notifyDownloadStart(getApplicationContext());
        }

        @Override
        protected Void doInBackground(final CalorificReplicator... replicator) {
            // Only the first replicator passed to execute is used.
            replicator[0].syncFromServer();
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            final CalorificReplicationSettings settings = new CalorificReplicationSettings(getApplicationContext());
            // The timestamp is written before the complete broadcast, so a receiver of that event
            // can read the new value. This also runs when syncFromServer returned without
            // downloading because the device was offline.
            settings.updateLastDownloadTimestamp();
            CalorificReplicationBroadcastReceiver.notifyDownloadComplete(getApplicationContext());
        }
    }

    /**
     * Mirrors the download task but records no timestamp after the upload.
     */
    private class SyncToServerTask extends AsyncTask<CalorificReplicator, Void, Void> {
        @Override
        protected void onPreExecute() {
            CalorificReplicationBroadcastReceiver.notifyUploadStart(getApplicationContext());
        }

        @Override
        protected Void doInBackground(final CalorificReplicator... replicator) {
            replicator[0].syncToServer();
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            CalorificReplicationBroadcastReceiver.notifyUploadComplete(getApplicationContext());
        }
    }

}
