/*
 * Detects an exercise backup left on disk under a fixed id and either forwards the user to the
 * tracking screen or loads that backup and hands it to the workout manager to continue tracking.
 * Both entry points first consult RestoreSettings: if a restore happened within its window, the
 * backup is deleted so it is not offered again, which breaks a loop of repeated restores. The
 * restore path records its time before loading, so a load that does not finish still counts toward
 * that window.
 */
package com.solveren.android.exerciselogging.tracking.restorer;

import android.app.Activity;
import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseLoaderSaver;
import com.solveren.android.exerciselogging.tracking.TrackingActivityCommon;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.utils.DataFileAccessCreator;
import com.lorbebex.common.android.file.DataFileAccess;
import com.lorbebex.common.android.utils.DebugUtils;

public class InterruptedExerciseRestorer {

    /**
     * Id under which the ongoing exercise is saved and looked up; OngoingExerciseSaver writes to
     * the same id.
     */
    public static final int BACKUP_EXERCISE_ID = -1;

    private final Context appContext;
    private RestoreSettings restoreSettings;
    
	public InterruptedExerciseRestorer(Context appContext) {
        this.appContext = appContext;
        restoreSettings = new RestoreSettings(appContext);

    }

    public boolean maybeForwardToTrackingActivity(Activity parentActivity) {
        boolean forwarded = false;
		ExerciseLoaderSaver exerciseLoaderSaver = getExerciseLoaderSaver();
        // Runs before the existence check, so a backup deleted here is not forwarded.
        maybePreventContinuousRestore(exerciseLoaderSaver);
        if (exerciseLoaderSaver.hasFileForExerciseWithId(BACKUP_EXERCISE_ID)) {
            TrackingActivityCommon.startTrackingActivity(parentActivity, false);
            forwarded = true;
        }
        return forwarded;
    }

    /** If an exercise has been restored recently, deletes the temp backup file so that
     * the same backup is not restored over and over again. */
    private void maybePreventContinuousRestore(ExerciseLoaderSaver exerciseLoaderSaver) {
        if (restoreSettings.hasBeenRestoredRecently()) {
            exerciseLoaderSaver.deleteExerciseFromDisk(BACKUP_EXERCISE_ID);
            DebugUtils.debugLog("InterruptedExerciseRestorer", "Temp file deleted.");
        }
    }
	
    public void maybeRestoreTracking(WorkoutManager workoutManager) {
        ExerciseLoaderSaver exerciseLoaderSaver = getExerciseLoaderSaver();
        maybePreventContinuousRestore(exerciseLoaderSaver);
        if (exerciseLoaderSaver.hasFileForExerciseWithId(BACKUP_EXERCISE_ID)) {
            DebugUtils.debugLog("InterruptedExerciseRestorer", "saveRestoreTime");
            // Stored before the load below, so if loading or continuing does not finish, a restore
            // attempt within the window deletes the file instead of trying again.
            restoreSettings.saveRestoreTime();
            Exercise exercise = exerciseLoaderSaver.loadExerciseFromDisk(BACKUP_EXERCISE_ID, null);
            // A null result leaves tracking untouched, though the restore time is already
            // recorded.
            if (exercise != null) {
                DebugUtils.debugLog("InterruptedExerciseRestorer", "continueTracking");
                exercise.increaseRestoreCounter();
                workoutManager.continueTracking(exercise);
                DebugUtils.debugLog("InterruptedExerciseRestorer", "continueTracking-done");
            }
        }
    }

	private ExerciseLoaderSaver getExerciseLoaderSaver() {
        DataFileAccess dataFileAccess = DataFileAccessCreator.getDataFileAccess(appContext);
        ExerciseLoaderSaver exerciseLoaderSaver = new ExerciseLoaderSaver(dataFileAccess);
        return exerciseLoaderSaver;
    }

}
