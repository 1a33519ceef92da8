/*
 * Builds the human-readable sentence for a shared exercise from an ExerciseSharingDetails and
 * localized string resources. getExerciseInfo joins the activity phrase and the calorie phrase
 * with a localized "and", and ends with a period and a space.
 */
package com.solveren.android.exerciselogging.sharing;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.resources.R;

/** A convenience class for getting the strings for sharing */
public class SharingMessageHelper{

    private Context context;

    public SharingMessageHelper(Context context) {
        this.context = context;
    }

    public String getExerciseInfo(ExerciseSharingDetails exerciseDetails) {
        // With a distance this reads like "<verb phrase with 5 km in 30:00> and <calorie text>. ".
        // If the verb phrase failed, the result starts with a space.
        return getExerciseWithDistanceDuration(exerciseDetails) + " " + context.getString(R.string.sharing_and)
                       + " " + getCalorieInfo(exerciseDetails) + ". ";
    }

    public String getExerciseWithDistanceDuration(ExerciseSharingDetails exerciseDetails) {
        ExerciseType exercisetype = exerciseDetails.exerciseType;
        boolean showSeconds = exercisetype.getCategory().equals(ExerciseType.Category.RUNNING);
        String exerciseTable = "";
        try {
            String details = getDistanceOrDurationText(exerciseDetails, exerciseDetails.shouldShareDistance, showSeconds);
            int resId = ExerciseStrings.get(exercisetype).verb;
            // The verb resource for the exercise type is a format string with one slot, which
            // receives the distance/duration text.
            exerciseTable = String.format(context.getString(resId), details);
        } catch (Exception ignored) {}
        return exerciseTable;
    }

    private String getDistanceOrDurationText(ExerciseSharingDetails exerciseDetails, boolean showDistance, boolean showSeconds) {
        // The distance format takes the distance first and then the duration; the other format
        // takes the duration alone.
        return showDistance ? context.getString(R.string.sharing_distance_duration_format_string,
                                                   exerciseDetails.distanceWithUnitString,
                                                   exerciseDetails.timeSpentExercisingString) :
                               context.getString(R.string.sharing_duration_format_string,
                                                    exerciseDetails.timeSpentExercisingString);
    }

    public String getCalorieInfo(ExerciseSharingDetails exerciseDetails) {
        // Calories are passed as an int that has already been rounded when the details were
        // extracted.
        return context.getString(R.string.sharing_calorie_format_string, exerciseDetails.calories);
    }
}
