/*
 * Holds one snapshot of three storage change counters, for exercises, food entries and user
 * profiles. Two snapshots are equal only when all three counters match, so HistoryFeed treats any
 * difference as data changed since its last load.
 */
package com.lorbebex.noom.history;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;

public class HistoryFeedChangeCounter {
	private final int exercisesVersion;
	private final int foodsVersion;
	private final int profilesVersion;

	public HistoryFeedChangeCounter(int exercisesVersion, int foodsVersion, int profilesVersion) {
			this.exercisesVersion = exercisesVersion;
			this.foodsVersion = foodsVersion;
			this.profilesVersion = profilesVersion;	
	}
	
	@Override
	public boolean equals(Object another) {
		// Any other type, including null, is unequal.
		if (another instanceof HistoryFeedChangeCounter) {
			HistoryFeedChangeCounter theOtherOne = (HistoryFeedChangeCounter) another;
			return (exercisesVersion == theOtherOne.exercisesVersion && foodsVersion == theOtherOne.foodsVersion && profilesVersion == theOtherOne.profilesVersion);
		} else { 
			return false;
		}
	}

	/**
	 * Reads the three counters fresh on each call.
	 */
	public static HistoryFeedChangeCounter createForCurrentStorageState() {
		int exercisesVersion = ExerciseHistoryManagerCache.getCacheVersion();
		int foodsVersion = FoodEntriesTable.getChangeCounter();
		int profilesVersion = UserProfileTable.getChangeCounter();
		return new HistoryFeedChangeCounter(exercisesVersion, foodsVersion, profilesVersion);
	}	
}
