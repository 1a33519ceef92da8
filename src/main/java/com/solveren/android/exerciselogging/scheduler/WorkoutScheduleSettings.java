/*
 * Answers whether workout reminders should show by reading one boolean from the application
 * preferences. Nothing is cached, so each call to getShowExerciseReminders sees whatever value is
 * stored under the key at that moment.
 */
package com.solveren.android.exerciselogging.scheduler;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbebex.common.android.utils.ApplicationPreferences;

/**
 * Whether the user wants reminders for scheduled workouts (on unless turned off).
 */
public class WorkoutScheduleSettings {
	private static final String KEY_SHOW_EXERCISE_REMINDERS = "key_show_exercise_reminders";

	private final SharedPreferences preferences;

	public WorkoutScheduleSettings(Context context) {
		preferences = ApplicationPreferences.getApplicationPrefs(context);
	}

	public boolean getShowExerciseReminders() {
		return preferences.getBoolean(KEY_SHOW_EXERCISE_REMINDERS, true);
	}
}
