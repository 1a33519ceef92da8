package com.solveren.android.exerciselogging.scheduler;

import android.content.Context;

/**
 * Keeps the loaded workout schedule, so the preferences are parsed once.
 */
public class WorkoutScheduleCache {
	private static WorkoutSchedule cachedWorkoutSchedule = null;

	public static synchronized WorkoutSchedule getCachedWorkoutSchedule(Context context) {
		if (cachedWorkoutSchedule == null) {
			cachedWorkoutSchedule = new WorkoutSchedule();
			cachedWorkoutSchedule.loadSchedule(context.getApplicationContext());
		}
		return cachedWorkoutSchedule;
	}
}
