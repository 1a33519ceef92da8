/*
 * Keeps a backup copy of the exercise in progress on disk under the restorer's fixed id, reacting
 * to track and tracking-state events. Track events save only when exercise time has moved more
 * than 20 seconds past the last save, while start, pause and resume save at once and finishing
 * saves nothing. deleteBackupFile removes the copy.
 */
package com.solveren.android.exerciselogging.tracking.restorer;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseLoaderSaver;
import com.solveren.android.exerciselogging.exercise.OnTrackChangedListenerList;
import com.solveren.android.exerciselogging.exercise.OnTrackingStateChangedListenerList;
import com.solveren.android.exerciselogging.utils.DataFileAccessCreator;
import com.lorbebex.common.android.file.DataFileAccess;
import com.lorbebex.common.android.utils.DebugUtils;

public class OngoingExerciseSaver implements OnTrackChangedListenerList.OnTrackChangedListener, OnTrackingStateChangedListenerList.OnTrackingStateChangedListener {

    private static final long MAX_TIME_WITHOUT_SAVING_IN_MS = 1000 * 20;

	private ExerciseLoaderSaver exerciseLoaderSaver;

    /**
     * Exercise time in ms recorded at the last save; it is compared against exercise time, not
     * wall-clock time.
     */
    private long lastTimeSavedToTempFile = 0;

	public OngoingExerciseSaver(Context appContext) {
        DataFileAccess dataFileAccess = DataFileAccessCreator.getDataFileAccess(appContext);
        exerciseLoaderSaver = new ExerciseLoaderSaver(dataFileAccess);
    }
  
    public void deleteBackupFile() {
        exerciseLoaderSaver.deleteExerciseFromDisk(InterruptedExerciseRestorer.BACKUP_EXERCISE_ID);
        DebugUtils.debugLog("OngoingExerciseSaver", "Temp file deleted.");
    }
	
	private void maybeSaveOngoingExercise(Exercise exercise) {
		long timeSpentExercising = exercise.getTimeSpentExercising();
		// Example: last save at 15000 ms of exercise time, a new point at 35001 ms gives 20001 >
		// 20000 and saves; at 35000 it does not.
		if (timeSpentExercising - lastTimeSavedToTempFile > MAX_TIME_WITHOUT_SAVING_IN_MS) {
			saveOngoingExercise(exercise);
		}
		
	}

	private void saveOngoingExercise(Exercise exercise) {
		exerciseLoaderSaver.saveExerciseToDisk(InterruptedExerciseRestorer.BACKUP_EXERCISE_ID, exercise);
		// Updated on the forced saves from start, pause and resume too, so track events after one
		// of them wait a further 20 seconds.
		lastTimeSavedToTempFile  = exercise.getTimeSpentExercising();
		DebugUtils.debugLog("OngoingExerciseSaver", "Saved exercise at "+lastTimeSavedToTempFile/1000+" secs");
	}

    @Override
    public void onTrackHasNewPoints(Exercise exercise) {
        maybeSaveOngoingExercise(exercise);
    }

    @Override
    public void onTrackIntervalEnded(Exercise exercise) {
        maybeSaveOngoingExercise(exercise);
    }

    @Override
    public void onTrackIntervalStarted(Exercise exercise) {
        maybeSaveOngoingExercise(exercise);
    }

    @Override
    public void onExerciseStarted(Exercise exercise) {
        saveOngoingExercise(exercise);
    }

    @Override
    public void onExercisePaused(Exercise exercise) {
        saveOngoingExercise(exercise);
    }

    @Override
    public void onExerciseResumed(Exercise exercise) {
        saveOngoingExercise(exercise);
    }

    @Override
    public void onExerciseFinished(Exercise exercise) {
    }


}
