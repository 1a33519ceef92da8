/*
 * Handles the daily alarm by rescheduling the next daily update check and then asking the
 * preloaded-database registry to make sure the databases are present and to look for newer
 * versions.
 */
package com.solveren.wlc.databases.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.wlc.databases.PreloadedDatabases;
import com.lorbebex.noom.communication.ScheduledBackgroundTaskManager;

public class DailyDownloadableDatabaseUpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The old schedule is cancelled before a new one is set, and both happen before the update
        // work starts.
        ScheduledBackgroundTaskManager.cancelDailyDownloadableDatabaseUpdate(context);
        ScheduledBackgroundTaskManager.scheduleDailyDownloadableDatabaseUpdate(context);
        PreloadedDatabases.ensureAllDatabasesAreAvailableAndCheckForNewestVersion(context);
    }
}
