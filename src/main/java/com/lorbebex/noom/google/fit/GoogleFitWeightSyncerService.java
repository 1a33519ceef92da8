/*
 * Runs one Google Fit weight sync on the IntentService worker thread, where the adapter's blocking
 * Fit calls are allowed. syncWithFit only queues an intent; onHandleIntent then checks the shared
 * GoogleFitManager connection, wires the adapter into an ExternalDataSync with a context built
 * from this service and DAYS_TO_SYNC, and runs it.
 */
package com.lorbebex.noom.google.fit;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solveren.common.android.externalDataSync.DefaultDataSyncContext;
import com.solveren.common.android.externalDataSync.ExternalDataSync;
import com.solveren.common.android.google.fit.GoogleFitWeight;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.shared.datastore.actions.WeighInAction;

import java.util.Calendar;

public class GoogleFitWeightSyncerService extends IntentService {

    private static final int DAYS_TO_SYNC = 7;

    public GoogleFitWeightSyncerService() {
        super(GoogleFitWeightSyncerService.class.getSimpleName());
    }

    public static void syncWithFit(Context context) {
        Intent intent = new Intent(context, GoogleFitWeightSyncerService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleFitManager googleFitManager = GoogleFitManager.getInstance(this);
        // When the client is not connected the request is dropped with no retry.
        if (googleFitManager.isConnected()) {
            GoogleFitWeighInDataAdapter googleFitWeighInAdapter = new GoogleFitWeighInDataAdapter(this);
            DefaultDataSyncContext dataSyncContext = new DefaultDataSyncContext(this, DAYS_TO_SYNC);
            ExternalDataSync<GoogleFitWeight, WeighInAction, Calendar> sync = new ExternalDataSync<>(dataSyncContext, googleFitWeighInAdapter);
            // Any exception from the sync is logged and reported instead of crashing the worker
            // thread.
            try {
                sync.sync();
            } catch (Exception e) {
                Log.e("FAILED_SYNC", "Failed to sync with GFit", e);
                CrashLogger.logException(e);
            }
        }
    }

}
