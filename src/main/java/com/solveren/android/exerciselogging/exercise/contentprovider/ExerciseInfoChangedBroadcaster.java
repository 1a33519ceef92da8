package com.solveren.android.exerciselogging.exercise.contentprovider;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a broadcast every time an exercise item in logbook changes - i.e. if exercise was deleted,
 * added, or its duration/distance/calories changed.
 */
public class ExerciseInfoChangedBroadcaster {

    /**
     * Receivers match on this exact action string, so changing it silences every receiver.
     */
    public static final String ACTION_EXERCISE_INFO_CHANGED = "com.lorbebex.CardioTrainer.EXERCISE_INFO_CHANGED";

    public static void onExerciseInfoChanged(Context context) {
        // The intent has no extras, so receivers must reload whatever they show.
        final Intent intent = new Intent(ACTION_EXERCISE_INFO_CHANGED);
        context.sendBroadcast(intent);
    }
}
