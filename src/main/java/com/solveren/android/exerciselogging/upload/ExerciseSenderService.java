/*
 * Starts itself through intents: sendSingleExercise names a history position and
 * sendTracksIfNecessary names none. onStartCommand picks the matching ExerciseSender method from
 * whether the position extra is present, and both intents carry whether the user asked for the
 * upload.
 */
package com.solveren.android.exerciselogging.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;

/**
 * Uploads exercises of the history to the server on an ExerciseSender thread, which stops the
 * service when done: one exercise by position, or all that were not sent yet.
 */
public class ExerciseSenderService extends Service {
    private static final String EXTRA_EXERCISE_NUMBER = "EXERCISE_NUMBER";
    private static final String EXTRA_MANUAL_REQUEST = "MANUAL_REQUEST";

    public static void sendSingleExercise(Context context, int exerciseNum, boolean manualRequest) {
        Intent intent = new Intent(context, ExerciseSenderService.class);
        intent.putExtra(EXTRA_EXERCISE_NUMBER, exerciseNum);
        intent.putExtra(EXTRA_MANUAL_REQUEST, manualRequest);
        context.startService(intent);
    }

    /**
     * Starts the upload only when some exercise of the history has not been sent.
     */
    public static void sendTracksIfNecessary(Context context, boolean manualRequest) {
        ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context);
        // Stops at the first track whose sent time is zero or less. For tracks sent, unsent,
        // unsent only one intent goes out for the whole history, and with every track sent no
        // service starts.
        for (int i = 0; i < exerciseHistoryManager.getNumberOfTracks(); i++) {
            if (exerciseHistoryManager.getTimeSent(i) <= 0) {
                Intent intent = new Intent(context, ExerciseSenderService.class);
                intent.putExtra(EXTRA_MANUAL_REQUEST, manualRequest);
                context.startService(intent);
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets no work; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        if (intent != null) {
            ExerciseSender exerciseSender = new ExerciseSender(this);
            boolean manualRequest = intent.getBooleanExtra(EXTRA_MANUAL_REQUEST, false);
            if (intent.hasExtra(EXTRA_EXERCISE_NUMBER)) {
                // The -1 fallback is never used, as the extra was just checked.
                exerciseSender.startSendingSingleExerciseFromHistory(intent.getIntExtra(EXTRA_EXERCISE_NUMBER, -1), manualRequest);
            } else {
                exerciseSender.startSendingTotalHistory(manualRequest);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
