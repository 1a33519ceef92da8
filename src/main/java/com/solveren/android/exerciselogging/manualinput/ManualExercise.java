package com.solveren.android.exerciselogging.manualinput;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseSettings;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;

/**
 * An exercise entered by hand: no track, its values in its manual info.
 */
public class ManualExercise extends Exercise {

	public ManualExercise(ExerciseType exerciseType, String exerciseNote) {
		super();
		settings = ExerciseSettings.createDefaultTrackSettings();
		settings.setExerciseType(exerciseType);
		setExerciseNote(exerciseNote);
	}

	/**
	 * Adds the exercise to the history on disk and returns it with its new key.
	 */
	public Exercise saveToHistory(Context context) {
		ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context).addTrack(this);
		return this;
	}
}
