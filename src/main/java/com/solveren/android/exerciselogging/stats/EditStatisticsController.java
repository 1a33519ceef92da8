/*
 * Opens ManualInputActivity for an existing exercise, identifying it by the exercise's key in an
 * intent extra.
 */
package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.manualinput.ManualInputActivity;
import com.lorbebex.resources.R;

public class EditStatisticsController {

    private final Exercise exercise;

    public EditStatisticsController(Exercise exercise) {
        this.exercise = exercise;
    }

    public void switchToEditStatisticsActivity(Context context) {
        Intent startManualInputActivityIntent = new Intent(context, ManualInputActivity.class);
        // The extra's name comes from a string resource, so the receiving side must read it under
        // that same resource value.
        startManualInputActivityIntent.putExtra(
                context.getString(R.string.existing_exercise_number_extra_key),
                exercise.getKey());
        context.startActivity(startManualInputActivityIntent);
    }

}
