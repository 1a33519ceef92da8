/*
 * Loads one exercise by its history position through the cached ExerciseHistoryManager.
 */
package com.solveren.android.exerciselogging.exercise;

import android.content.Context;

import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Class for structured loading of tracks from disk
 */
public class ExerciseLoader {

	public static Exercise loadTrackFromHistory(Context context, int exerciseNum) {
		Exercise exercise = null;
		try {
			ExerciseHistoryManager trackHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context);
			exercise = trackHistoryManager.getTrackAtPosition(exerciseNum);
		} catch (ExerciseNotFoundException e) {
			DebugUtils.debugLog("TrackLoader", "TrackNotFoundException: " + e.getMessage());
		}
		return exercise;
	}
	
}
