/*
 * Holds the settings passed through an external data sync: the Android context and a sync window
 * in days, both fixed at construction, plus the earliest allowed timestamp, taken from the trainer
 * settings' first day of training.
 */
package com.solveren.common.android.externalDataSync;

import android.content.Context;

import com.solveren.common.android.externalDataSync.ExternalDataSync.IDataSyncContext;
import com.lorbebex.noom.trainer.NoomTrainerSettings;

public class DefaultDataSyncContext implements IDataSyncContext {
    private final Context context;
    private final int syncWindowInDays;

    public DefaultDataSyncContext(Context context, int syncWindowInDays) {
        this.context = context;
        this.syncWindowInDays = syncWindowInDays;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getSyncWindowInDays() {
        return syncWindowInDays;
    }

    @Override
    public long getEarliestAllowedSyncTimestamp() {
        // Creates a new settings object on each call, so the current first training day is read
        // every time.
        return new NoomTrainerSettings(context).getFirstDayOfTraining();
    }
}
