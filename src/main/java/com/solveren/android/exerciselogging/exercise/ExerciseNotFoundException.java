/*
 * Checked exception with no extra fields, caught where an exercise lookup by position or key
 * fails.
 */
package com.solveren.android.exerciselogging.exercise;

public class ExerciseNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

}
