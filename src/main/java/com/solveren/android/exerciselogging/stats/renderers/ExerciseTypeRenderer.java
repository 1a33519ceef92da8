/*
 * Shows the name of the exercise type currently selected in the user's settings, not the type of
 * any particular exercise. The title is set once in the constructor, and each redraw re-reads the
 * setting.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsItem;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.resources.R;

public class ExerciseTypeRenderer {

    private StatisticsItem exerciseTypeTextView;
    private UserSettings userSettings;

    public ExerciseTypeRenderer(StatisticsItem exerciseTypeTextView, UserSettings userSettings) {
        this.exerciseTypeTextView = exerciseTypeTextView;
        this.userSettings = userSettings;

        String title = exerciseTypeTextView.getContext().getString(R.string.statistics_label_exercise_type);
        exerciseTypeTextView.setTitle(title);
    }

    public void redraw() {
        ExerciseType exerciseType = userSettings.getExerciseType();

        // ExerciseStrings maps the type to a string resource, whose name field is resolved through
        // the item's context.
        String type = exerciseTypeTextView.getContext().getString(ExerciseStrings.get(exerciseType).name);

        exerciseTypeTextView.setValue(type);
    }
}
