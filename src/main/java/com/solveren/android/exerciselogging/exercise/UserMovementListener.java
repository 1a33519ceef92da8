/*
 * Feeds an ExerciseRecorder from two sources: location fixes and pedometer updates. Location fixes
 * go straight to the recorder as new points. Pedometer updates arrive as running totals. Each one
 * is turned into a delta against the totals held on the recorder and appended to the exercise
 * track. Track listeners are then notified, and the recorder gets the updated elapsed time and
 * distance. This class writes the recorder's previous-total fields directly, so those fields must
 * always hold the totals from the prior update.
 */
package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.pedometer.OnPedometerChangedListenerList;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.CurrentLocation;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Class responsible of registering and recording the movement information
 *
 */
public class UserMovementListener implements OnPedometerChangedListenerList.OnPedometerChangedListener,
        CurrentLocation.OnLocationChangedListener {

    private ExerciseRecorder recorder;

    public UserMovementListener(ExerciseRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onLocationChanged(CompactLocation location) {
        recorder.addNewPoint(location);
    }

    @Override
    public void onPedometerStarted() {
    }

    @Override
    public void onPedometerStopped() {
    }

    @Override
    public boolean requiresLocationFiltering() {
        return true;
    }

    @Override
    public void onEstimatedDistanceChanged(float estimatedDistanceMeters, int stepCount) {
        final long timeStamp = System.currentTimeMillis();
        // The step count and distance are treated as running totals, so each update adds only the
        // difference since the last one; for example, totals of 120 and then 135 steps give 15
        // extra steps.
        final int extraSteps = stepCount - recorder.previousStepCount;
        final float extraDistanceMeters = estimatedDistanceMeters - recorder.previousDistanceFromSteps;
        // A total lower than the stored one would give a negative delta; these assertions flag
        // that, and the computed values are still used below.
        DebugUtils.assertTrue(extraSteps >= 0);
        DebugUtils.assertTrue(extraDistanceMeters >= 0);

        // Stored only after both deltas are computed, so the next call diffs against this update.
        recorder.previousStepCount = stepCount;
        recorder.previousDistanceFromSteps = estimatedDistanceMeters;

        final Exercise exercise = recorder.exercise;

        exercise.getTrack().addPedometerData(timeStamp, extraSteps, extraDistanceMeters);

        // Runs after the data is on the track, so listeners see the new pedometer sample.
        recorder.onTrackChangedListeners.triggerOnTrackHasNewPoints(exercise);

        // Time and distance are read from the exercise after the append, so they include this
        // update.
        recorder.addNewPedometerData(timeStamp, exercise.getTimeSpentExercising(), (float) exercise.getDistance());
    }
    
}
