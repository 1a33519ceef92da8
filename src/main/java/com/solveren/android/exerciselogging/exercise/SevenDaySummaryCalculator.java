/*
 * Builds a summary of recent activity from the cached exercise history: it totals calories,
 * distance and the number of exercises that started within the past week. It also captures the
 * exercise at position 0 as a feed-model Exercise. Every entry in the history is visited, not just
 * the recent ones.
 */
package com.solveren.android.exerciselogging.exercise;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorbebex.common.android.utils.DebugUtils;

public class SevenDaySummaryCalculator {

	public static class LastSevenDaysSummary{
		public int calories;
		public int activityCount;
		public float distance;
		public com.lorbebex.CardioTrainer.feed.model.Exercise mostRecentExercise;
	}
	
	public static LastSevenDaysSummary getSevenDaySummary(Context appContext){
		LastSevenDaysSummary lastSevenDaysSummary = new LastSevenDaysSummary();
		
		// The current time is read once, so every entry is measured against the same instant.
		long currentTimeMs = System.currentTimeMillis();
		IPersistentExerciseHistory exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext);
		int numWorkouts = exerciseHistoryManager.getNumberOfTracks();
		
		//Sum any activity that occurred within the last 7 days
		for (int i = numWorkouts - 1; i >= 0; i--){
			try {
				ExerciseInfo exerciseInfo = exerciseHistoryManager.getExerciseInfo(i);
				DebugUtils.assertTrue(exerciseInfo != null);
				
				long trackStartTime = exerciseInfo.startTime;
				long timeSinceTrackStart = currentTimeMs - trackStartTime;
				// The test is a strict less-than on the elapsed time. Example: with a week of
				// 604,800,000 ms, an exercise that started 604,799,999 ms ago counts and one that
				// started exactly a week ago does not.
				if (timeSinceTrackStart < DateUtils.WEEK_IN_MILLIS){
					lastSevenDaysSummary.calories += (float) exerciseInfo.getCalories();
					lastSevenDaysSummary.distance += (float) exerciseInfo.getDistance();
					lastSevenDaysSummary.activityCount++;
				}
				
				// Position 0 is the last one visited, because the loop counts down. With an empty
				// history the loop never runs, so mostRecentExercise stays null and all totals
				// stay zero.
				if (i == 0){
					lastSevenDaysSummary.mostRecentExercise = new com.lorbebex.CardioTrainer.feed.model.Exercise(exerciseInfo.getExerciseType().getStringRepresentation(), 
							exerciseInfo.startTime, exerciseInfo.timeSpentExercising, exerciseInfo.distance, exerciseInfo.getCalories());
				}
				 
			} catch (ExerciseNotFoundException e) {
				// A missing entry is logged and flagged through the debug assertion, and the loop
				// moves on to the next position, so the totals leave out that entry.
				e.printStackTrace();
				DebugUtils.assertError();
			}
		}
		
		return lastSevenDaysSummary;
	}
}
