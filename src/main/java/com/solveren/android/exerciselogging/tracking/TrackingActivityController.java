package com.solveren.android.exerciselogging.tracking;

import android.app.Activity;

import com.solveren.android.exerciselogging.stats.StatisticsViewController;
import com.solveren.android.exerciselogging.tracking.autostart.AutostartUiController;
import com.solveren.android.exerciselogging.tracking.location.GpsStatusViewsController;
import com.solveren.android.exerciselogging.uiutils.FullscreenButtonController;

/**
 * Handles methods in TrackingMapActivity that are related to updating the display, after the service has connected,
 * and before it will be disconnected.
 */
public class TrackingActivityController {
	
	private final StatisticsViewController statisticsViewController;
	private final FullscreenButtonController fullscreenButtonController;
	private final ExercisePickerController exercisePickerController;

	public TrackingActivityController(Activity parentActivity,
			FullscreenButtonController fullscreenButtonController,
			StatisticsViewController statisticsViewController,
			AutostartUiController autostartUiController,
			GpsStatusViewsController gpsStatusViewsController)
	{
		this.statisticsViewController = statisticsViewController;
		this.fullscreenButtonController = fullscreenButtonController;
		exercisePickerController = new ExercisePickerController(parentActivity,
				statisticsViewController, autostartUiController, gpsStatusViewsController);
		
		// The picker is told about fullscreen mode changes.
		fullscreenButtonController.addFullscreenModeChangedListener(exercisePickerController);
		// The sidebar and fullscreen button start hidden and are shown only in onWorkoutStarted.
		showFullscreenButtonAndSidebar(false);
	}
	
	private void showFullscreenButtonAndSidebar(boolean show)
	{
		statisticsViewController.setSidebarAlwaysHidden(!show);
		fullscreenButtonController.setButtonVisibility(show);
	}
	
	public ExercisePickerController getExercisePickerController() {
		return exercisePickerController;
	}

	/**
	 * To be called when the TrackingService has been connected and the application UI can be updated.
	 */
	public void onServiceConnected() 
	{
		statisticsViewController.initializeDisplay();
	}
	
	/**
	 * @param workoutManager A reference to the existing workout manager for notification processing
	 */
	public void onWorkoutStarted(WorkoutManager workoutManager)
	{
		// After a workout starts, the picker button stays hidden for the life of this controller.
		exercisePickerController.hideButtonForever();
		workoutManager.getCurrentWorkout().getExerciseRecorder();
		
		showFullscreenButtonAndSidebar(true);
		// Updates keep running until onServiceAboutToDisconnect stops them.
		statisticsViewController.startUpdates(workoutManager);
	}

	public void onServiceAboutToDisconnect()
	{
		// Stops the updates started in onWorkoutStarted before the service connection goes away.
		statisticsViewController.stopUpdates();
	}

	public void update()
	{
		exercisePickerController.update();
	}


	public void releaseResources()
	{
		// Releases only the statistics view. The fullscreen listener added in the constructor
		// stays registered.
		statisticsViewController.releaseResources();
	}
}
