package com.solveren.android.exerciselogging.tracking;

/**
 * Receives guidance events from an ExerciseSupervisor; unguided workouts send none.
 */
public interface ExerciseSupervisorListener {
}
