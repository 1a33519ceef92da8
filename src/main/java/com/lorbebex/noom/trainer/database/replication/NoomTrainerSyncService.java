/*
 * Starts the workout-schedule upload as an IntentService request: the static helper starts this
 * service with a boolean extra set to true, and onHandleIntent, which IntentService runs on its
 * worker thread, builds a NoomTrainerSyncer and calls its upload.
 */
package com.lorbebex.noom.trainer.database.replication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class NoomTrainerSyncService extends IntentService
{
    static final String EXTRA_DO_EXERCISE_SYNC = "EXTRA_DO_EXERCISE_SYNC";

    public NoomTrainerSyncService()
    {
        super(NoomTrainerSyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        final NoomTrainerSyncer syncer = new NoomTrainerSyncer(getApplicationContext());
        // The upload runs only when the extra is present and true; any other intent is ignored.
        if (intent.hasExtra(EXTRA_DO_EXERCISE_SYNC) && intent.getExtras().getBoolean(EXTRA_DO_EXERCISE_SYNC, false))
        {
            syncer.uploadWorkoutScheduleToServer();
        }
    }

    public static void uploadWorkoutScheduleToServer(Context context)
    {
        final Intent intent = new Intent(context, NoomTrainerSyncService.class);
        intent.putExtra(NoomTrainerSyncService.EXTRA_DO_EXERCISE_SYNC, true);
        context.startService(intent);
    }
}
