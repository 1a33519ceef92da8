package com.solveren.android.exerciselogging.exercise;

import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Brings index entries written before calories, exercise type and the manual flag were stored up
 * to date with their track files.
 */
public class ExerciseIndexBuilder {
	private final ExerciseHistoryManager exerciseHistoryManager;
	private final IExerciseHistoryIndex exerciseHistoryIndex;

	public ExerciseIndexBuilder(ExerciseHistoryManager exerciseHistoryManager, IExerciseHistoryIndex exerciseHistoryIndex) {
		this.exerciseHistoryManager = exerciseHistoryManager;
		this.exerciseHistoryIndex = exerciseHistoryIndex;
	}
	
	/**
	 * Check if we need to recreate current index file, to fill new entries with actual calories, track types, isManualExercise values  
	 * @return true, if index file needs to be repaired
	 */
	public boolean isRepairNeeded() {
		// Stops at the first incomplete entry. Entries that cannot be found are logged and
		// skipped, not counted as needing repair.
		for (int i = 0; i < exerciseHistoryManager.getNumberOfTracks(); i++) {
			try {
				ExerciseInfo indexedExerciseInfo = exerciseHistoryManager.getExerciseInfo(i);
				if (!indexedExerciseInfo.hasAllOptionalFields()) 
					return true;
			} catch (ExerciseNotFoundException e) {
				e.printStackTrace();
				DebugUtils.assertError();
			}
		}
		return false;
	}

	/**
	 * Fill such indexes with actual values, by reading the track itself     
	 */
	public void repairIndex() {
		for (int i = 0; i < exerciseHistoryManager.getNumberOfTracks(); i++) {
			try {
				ExerciseInfo indexedExerciseInfo = exerciseHistoryManager.getExerciseInfo(i);
				// Only incomplete entries are rewritten. The full track is loaded by key so its
				// complete ExerciseInfo can replace the entry at the same index position.
				if (!indexedExerciseInfo.hasAllOptionalFields()) {
					ExerciseInfo exerciseInfo = exerciseHistoryManager.getExerciseByKey(indexedExerciseInfo.key).getExerciseInfo();
					exerciseHistoryIndex.updateExerciseAt(i, exerciseInfo);
				}
			} catch (ExerciseNotFoundException e) {
				e.printStackTrace();
				DebugUtils.assertError();
			}
		}
	}

}
