package com.solveren.android.exerciselogging.exercise;

import android.content.Context;

/**
 * Holds one ExerciseHistoryManager for the whole app, so the index is read from disk once. The
 * version counts history changes; a change also drops the cached manager so the next caller gets
 * the history as it now stands on disk.
 */
public class ExerciseHistoryManagerCache {
	private static ExerciseHistoryManager cachedExerciseHistoryManager = null;
	private static int cacheVersion = 0;

	public static synchronized ExerciseHistoryManager getCachedExerciseHistoryManager(Context context) {
		if (cachedExerciseHistoryManager == null) {
			cachedExerciseHistoryManager = new ExerciseHistoryManager(context.getApplicationContext());
		}
		return cachedExerciseHistoryManager;
	}

	public static synchronized void releaseCachedExerciseHistoryManager() {
		cachedExerciseHistoryManager = null;
	}

	public static synchronized void notifyExerciseHistoryChanged() {
		cacheVersion++;
		cachedExerciseHistoryManager = null;
	}

	public static synchronized int getCacheVersion() {
		return cacheVersion;
	}
}
