/*
 * Holds the exercise type and body weight an exercise is recorded with, taken from defaults, from
 * the user's current settings and latest weigh-in, or from a stored protocol buffer message.
 * fillProto writes the same two values back.
 */
package com.solveren.android.exerciselogging.exercise;

import android.content.Context;

import com.solveren.android.datastore.utils.WeighInUtils;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;

public class ExerciseSettings {

    protected ExerciseType exerciseType = UserSettings.DEFAULT_EXERCISE_TYPE;
    /**
     * Only the public no-argument constructor keeps this 80; the other constructors overwrite it.
     */
    protected double weight = 80;

    public ExerciseSettings() {
    }

    private ExerciseSettings(Context appContext) {
        exerciseType = new UserSettings(appContext).getExerciseType();
        weight = WeighInUtils.getLatestUserWeightOrDefault(appContext);
    }

    private ExerciseSettings(Protos.ExerciseSettingsProto protoTrackSetting) {

        // When the message has an environment, the type is looked up from the main type and the
        // environment together; otherwise the whole string is parsed as one type.
        if (protoTrackSetting.hasExerciseEnvironment()) {
            exerciseType = ExerciseTypeDatabase.getExerciseTypeFromMainTypeAndEnvironment(protoTrackSetting.getExerciseType(),
                    protoTrackSetting.getExerciseEnvironment());
        } else {
            exerciseType = ExerciseTypeDatabase.getExerciseTypeFromString(protoTrackSetting.getExerciseType());
        }

        weight = protoTrackSetting.getWeight();
    }

    public static ExerciseSettings createDefaultTrackSettings() {
        return new ExerciseSettings();
    }

    public static ExerciseSettings createTrackSettings(Context appContext) {
        return new ExerciseSettings(appContext);
    }

    public static ExerciseSettings createTrackSettingsFromProto(Protos.ExerciseSettingsProto protoTrackSetting) {
        return new ExerciseSettings(protoTrackSetting);
    }

    public ExerciseType getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(ExerciseType exerciseType) {
        this.exerciseType = exerciseType;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Writes only the type's string form and the weight, with no environment field, so reading the
     * message back takes the string branch of the proto constructor.
     */
    public void fillProto(Protos.ExerciseSettingsProto.Builder protoTrackSettings) {
        protoTrackSettings.setExerciseType(exerciseType.getStringRepresentation());
        protoTrackSettings.setWeight(weight);
    }
}
