/*
 * Drives the speed-over-time graph, which has a secondary distance axis and a y-axis starting at
 * zero, in one of two modes fixed at construction. In static mode setStaticExercise supplies a
 * finished exercise before openGraphView is called. In dynamic mode registerOnTrackChangedListener
 * takes the exercise from the current recorder and listens for new track points. Each refresh runs
 * SpeedGraphDataCalculator on the exercise and hands its speed and distance-mark data, together
 * with the mode's error message, to the GraphController base.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.app.Activity;
import android.view.View;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseRecorder;
import com.solveren.android.exerciselogging.exercise.OnTrackChangedListenerList;
import com.solveren.android.exerciselogging.tracking.ExerciseSupervisor;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public class SpeedGraphController extends GraphController implements OnTrackChangedListenerList.OnTrackChangedListener {

	private final SpeedGraphDataCalculator speedDataCalculator;
	private final View mainScreenLayout;
	private final String errorMessageStaticGraph;
	private final String errorMessageDynamicGraph;
	
	private Exercise exercise;
	
	public static SpeedGraphController createForStaticSpeedGraph(Activity activity) {
		return new SpeedGraphController(activity, false);
	}

	public static SpeedGraphController createForDynamicSpeedGraph(Activity activity) {
		return new SpeedGraphController(activity, true);
	}
	
	public SpeedGraphController(Activity activity, boolean isDynamic) {
		super(activity, 
			  isDynamic,
			  GraphData.XType.TIME, 
			  GraphData.YType.SPEED,
			  true,	// the y-axis should default to start at 0
			  GraphData.YType.DISTANCE);
		
		this.speedDataCalculator = new SpeedGraphDataCalculator(activity.getApplicationContext());
		this.mainScreenLayout = activity.findViewById(R.id.main_screen_layout);
		this.errorMessageStaticGraph = activity.getString(R.string.graph_not_enough_data);
		this.errorMessageDynamicGraph = activity.getString(R.string.graph_need_more_data_gps);
	}

	public void setStaticExercise(Exercise exercise) {
		DebugUtils.assertTrue(!isDynamic());
		this.exercise = exercise;
	}
	
	public void registerOnTrackChangedListener(ExerciseSupervisor currentExercise) {
		DebugUtils.assertTrue(currentExercise != null);
		DebugUtils.assertTrue(isDynamic());

		this.exercise = currentExercise.getExerciseRecorder().getExercise();
		currentExercise.getExerciseRecorder().addOnTrackChangedListener(this);
	}

	public void unregisterOnTrackChangedListener(ExerciseSupervisor currentExercise) {
		DebugUtils.assertTrue(isDynamic());
		
		if (currentExercise != null) {
			ExerciseRecorder recorder = currentExercise.getExerciseRecorder();
			recorder.removeOnTrackChangedListener(this);
		}
	}
	
	public void onResume() {
		if (isGraphVisible()) {
			// On resume the graph is refreshed only if it is open, using the dynamic-mode message.
			updateGraphData(errorMessageDynamicGraph);
		}
	}
	
	public void openGraphView() {
		// Static graphs open at once; dynamic graphs need a workout in progress, and without one
		// only a toast is shown and no data is computed.
		if (!isDynamic()) {
			updateGraphData(errorMessageStaticGraph);
		} else if (!WorkoutManager.hasOngoingWorkout()) {
			showToast(R.string.graph_only_after_starting);
		} else {
			updateGraphData(errorMessageDynamicGraph);
		}
	}
	
	/**
	 * Synchronized together with onGraphDialogClosed, so the calculator's data cannot be released
	 * while an update is reading its results.
	 */
	private synchronized void updateGraphData(String errorMessage) {
		// The calculator's return value tells whether its data is usable, and is passed on
		// together with the data and the error message.
		final boolean dataIsValid = speedDataCalculator.updateData(this.exercise);
		updateGraphData(dataIsValid, 
				speedDataCalculator.getSpeedGraphData(),
				speedDataCalculator.getDistanceMarkData(), 
				errorMessage);
	}
	
	

	@Override
	public synchronized void onGraphDialogClosed() {
		super.onGraphDialogClosed();
		// Frees the computed graph data once the dialog closes; the next open or track update
		// computes it again.
		speedDataCalculator.releaseData();

		// Request a new layout of the main screen once the graph dialog has been closed
		mainScreenLayout.requestLayout();
	}

	@Override
	public void onTrackHasNewPoints(Exercise exercise) {
		// Track updates are ignored while the graph is closed, so no data is computed while
		// nothing is shown.
		if (isGraphVisible()) {
			updateGraphData(errorMessageDynamicGraph);
		}
	}

	@Override
	public void onTrackIntervalEnded(Exercise exercise) { }

	@Override
	public void onTrackIntervalStarted(Exercise exercise) { }

}
