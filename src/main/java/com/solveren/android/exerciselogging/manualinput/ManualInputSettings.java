/*
 * Keeps the last manual entry's inputs in the application's private shared preferences so the next
 * manual entry starts from them. The distance, duration, calorie and intensity getters fall back
 * to a default when the preferences are null or the key is absent. Each setter writes one key and
 * commits it synchronously.
 */
package com.solveren.android.exerciselogging.manualinput;

import android.content.Context;
import android.content.SharedPreferences;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.manualinput.Intensity;
import com.lorbebex.common.android.utils.ApplicationPreferences;

public class ManualInputSettings {

    /**
     * Defaults are 4000 m, 30 minutes, 300 calories and medium intensity.
     */
    private static final float DEFAULT_DISTANCE_IN_METERS = 4000;
    /**
     * Public so the controller can hand this key to its exercise picker.
     */
    public static final String KEY_MANUAL_EXERCISE_TYPE = "key_manual_exercise_type";
    private static final String KEY_MANUAL_EXERCISE_DISTANCE = "key_manual_exercise_distance";
    /**
     * Only written here; no getter in this class reads this key.
     */
    private static final String KEY_MANUAL_WORKOUT_NOTE = "key_manual_workout_note";
    private static final String KEY_MANUAL_EXERCISE_DURATION = "key_manual_exercise_duration";
	private static final String KEY_MANUAL_EXERCISE_CALORIES = "key_manual_exercise_calories";
    private static final String KEY_MANUAL_WORKOUT_INTENSITY_STATE = "key_manual_workout_intensity_state";
	private static final int DEFAULT_CALORIES = 300;

	private static final Intensity DEFAULT_INTENSITY = Intensity.medium;
    private static final int DEFAULT_MINUTES = 30;

    private Context appContext;

    public ManualInputSettings(Context appContext) {
        this.appContext = appContext;
    }
	
	public ExerciseType getManualExerciseType() {
		SharedPreferences applicationPreferences = getApplicationPreferences();
        // Reading and parsing the stored string is left to UserSettings.
        return UserSettings.getExerciseTypeFromPreference(applicationPreferences, KEY_MANUAL_EXERCISE_TYPE);
	}
    
    public void setExerciseType(ExerciseType exerciseType) {
        SharedPreferences.Editor editor = getApplicationPreferences().edit();
        // Stored as the type's string form.
        String value = exerciseType.getStringRepresentation();
        editor.putString(KEY_MANUAL_EXERCISE_TYPE, value);
        editor.commit();
    }

    public float getManualExerciseDistance() {
        SharedPreferences applicationPreferences = getApplicationPreferences();
        // Distance is kept in meters, whatever unit is displayed.
        return applicationPreferences != null ? applicationPreferences.getFloat(KEY_MANUAL_EXERCISE_DISTANCE, DEFAULT_DISTANCE_IN_METERS)
        		: DEFAULT_DISTANCE_IN_METERS;
	}
    
    public void setManualExerciseDistance(float distanceInMeters) {
        SharedPreferences.Editor editor = getApplicationPreferences().edit();
        editor.putFloat(KEY_MANUAL_EXERCISE_DISTANCE, distanceInMeters);
        editor.commit();
    }
    
    
    public int getManualExerciseDuration() {
        SharedPreferences preferences = getApplicationPreferences();
        return preferences != null ? preferences.getInt(KEY_MANUAL_EXERCISE_DURATION, DEFAULT_MINUTES) : DEFAULT_MINUTES;
    }

    
    public void setManualExerciseDuration(int durationInMinutes) {
        SharedPreferences.Editor editor = getApplicationPreferences().edit();
        editor.putInt(KEY_MANUAL_EXERCISE_DURATION, durationInMinutes);
        editor.commit();
    }

	public int getManualExerciseCalories() {
		SharedPreferences preferences = getApplicationPreferences();
		return preferences != null ? preferences.getInt(KEY_MANUAL_EXERCISE_CALORIES, DEFAULT_CALORIES) : DEFAULT_CALORIES;
	}

	public void setManualExerciseCalories(int calories) {
		SharedPreferences.Editor editor = getApplicationPreferences().edit();
		editor.putInt(KEY_MANUAL_EXERCISE_CALORIES, calories);
		editor.commit();
	}

	public Intensity getManualWorkoutIntensityState() {
        SharedPreferences preferences = getApplicationPreferences();
        if (preferences != null) {
            // Intensity is kept as its percentageOfExertion float and rebuilt from that value.
            float value = preferences.getFloat(KEY_MANUAL_WORKOUT_INTENSITY_STATE, DEFAULT_INTENSITY.percentageOfExertion);
            return Intensity.createIntensityFromFloatValue(value);
        }
        else {
            return DEFAULT_INTENSITY;
        }
    }

    
    public void setManualWorkoutIntensityState(Intensity newIntensity) {
        SharedPreferences.Editor editor = getApplicationPreferences().edit();
        editor.putFloat(KEY_MANUAL_WORKOUT_INTENSITY_STATE, newIntensity.percentageOfExertion);
        editor.commit();
    }

    
    /**
     * The controller always passes an empty string here.
     */
    public void setManualWorkoutNote(String note) {
        SharedPreferences.Editor editor = getApplicationPreferences().edit();
        editor.putString(KEY_MANUAL_WORKOUT_NOTE, note);
        editor.commit();
    }

    /**
     * Every accessor opens the same named preferences file in private mode, so all keys share one
     * file.
     */
    protected SharedPreferences getApplicationPreferences() {
        return appContext.getSharedPreferences(
                ApplicationPreferences.getApplicationPrefsName(), Context.MODE_PRIVATE);
    }

}
