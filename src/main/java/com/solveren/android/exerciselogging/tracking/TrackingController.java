package com.solveren.android.exerciselogging.tracking;

import android.content.Intent;
import android.view.View;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.history.HistoryDetailsActivity;
import com.solveren.android.exerciselogging.tracking.autopause.AutopauseDetector;
import com.solveren.android.exerciselogging.upload.ExerciseSenderService;

/**
 * Turns the control bar's buttons into workout commands: start, pause and resume on the main
 * button, and finishing the workout on stop, which opens the finished workout's details. The
 * buttons follow the autopause detector too.
 */
public class TrackingController implements View.OnClickListener, StopButton.OnStopListener, AutopauseDetector.AutopauseListener {

	public interface OnTrackingResumedListener {
		void onTrackingResumed();
	}

	private final TrackingMapActivity activity;
	private final TrackingControlBar trackingControlBar;
	private WorkoutManager workoutManager;
	private OnTrackingResumedListener onTrackingResumedListener;

	public TrackingController(TrackingMapActivity activity) {
		this.activity = activity;
		trackingControlBar = new TrackingControlBar(activity);
		trackingControlBar.setOnStartPauseClickListener(this);
		trackingControlBar.setOnStopListener(this);
	}

	public TrackingControlBar getTrackingControlBar() {
		return trackingControlBar;
	}

	public void setOnTrackingResumedListener(OnTrackingResumedListener listener) {
		onTrackingResumedListener = listener;
	}

	/**
	 * Null while the tracking service is not connected; the buttons do nothing then.
	 */
	public void setWorkoutManager(WorkoutManager workoutManager) {
		if (this.workoutManager != null) {
			this.workoutManager.getAutopauseDetector().removeAutopauseListener(this);
		}
		this.workoutManager = workoutManager;
		if (workoutManager != null) {
			workoutManager.getAutopauseDetector().addAutopauseListener(this);
			trackingControlBar.updateForState(workoutManager.getState());
		}
	}

	/**
	 * The workout manager, which heard the detector first, has paused the workout.
	 */
	@Override
	public void onAutopaused() {
		trackingControlBar.updateForState(workoutManager.getState());
	}

	@Override
	public void onAutoresumed() {
		trackingControlBar.updateForState(workoutManager.getState());
	}

	@Override
	public void onClick(View view) {
		if (workoutManager == null) {
			return;
		}
		WorkoutManager.State stateBefore = workoutManager.getState();
		workoutManager.pauseOrResumeOrStart();
		trackingControlBar.updateForState(workoutManager.getState());
		if (stateBefore == WorkoutManager.State.STOPPED) {
			activity.onWorkoutStarted();
		} else if (stateBefore == WorkoutManager.State.PAUSED && onTrackingResumedListener != null) {
			onTrackingResumedListener.onTrackingResumed();
		}
	}

	/**
	 * The workout manager started the workout when the autostart countdown ended.
	 */
	public void notifyAutostarted() {
		if (workoutManager != null) {
			trackingControlBar.updateForState(workoutManager.getState());
			activity.onWorkoutStarted();
		}
	}

	@Override
	public void onStopButton() {
		if (workoutManager == null || workoutManager.getCurrentWorkout() == null) {
			return;
		}
		activity.onWorkoutAboutToFinish();
		Exercise exercise = workoutManager.finish();
		workoutManager.clearCompletedTrack();

		// The newest exercise is first in the history.
		HistoryDetailsActivity.completedTrack = exercise;
		Intent intent = new Intent(activity, HistoryDetailsActivity.class);
		intent.putExtra(HistoryDetailsActivity.USE_COMPLETED_TRACK, true);
		intent.putExtra(HistoryDetailsActivity.EXERCISE_NUMBER_EXTRA, 0);
		activity.startActivity(intent);

		ExerciseSenderService.sendTracksIfNecessary(activity, false);
		activity.finish();
	}
}
