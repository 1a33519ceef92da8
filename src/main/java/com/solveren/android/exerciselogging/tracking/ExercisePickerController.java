/*
 * Keeps the exercise picker button on the tracking screen in step with the exercise type stored in
 * user settings. It sets the button's icon and name, toggles the GPS status views, and
 * reinitialises the statistics display for that type. It reacts to fullscreen changes by hiding or
 * showing the button, unless it has been hidden for good. Once hideButtonForever is called,
 * nothing here shows the button again.
 */
package com.solveren.android.exerciselogging.tracking;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.exerciselogging.exercise.ExerciseIcons;
import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsViewController;
import com.solveren.android.exerciselogging.tracking.autostart.AutostartUiController;
import com.solveren.android.exerciselogging.tracking.location.GpsStatusViewsController;
import com.solveren.android.exerciselogging.uiutils.FullscreenButtonController;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.resources.R;

/**
 * The button on the tracking screen that shows the chosen exercise type before a workout. It is
 * hidden in fullscreen mode, and for good once a workout starts.
 */
public class ExercisePickerController implements FullscreenButtonController.OnFullscreenModeChangedListener {
	private final Activity activity;
	private final StatisticsViewController statisticsViewController;
	private final GpsStatusViewsController gpsStatusViewsController;
	private final View pickerButton;
	private final UserSettings userSettings;
	/**
	 * Once true it stays true; fullscreen changes can no longer show the button.
	 */
	private boolean hiddenForever = false;

	public ExercisePickerController(Activity activity, StatisticsViewController statisticsViewController,
			AutostartUiController autostartUiController, GpsStatusViewsController gpsStatusViewsController) {
		this.activity = activity;
		this.statisticsViewController = statisticsViewController;
		this.gpsStatusViewsController = gpsStatusViewsController;
		this.userSettings = new UserSettings(activity);
		// Only the button itself is kept; the icon and name views are looked up afresh in each
		// update.
		pickerButton = activity.findViewById(R.id.tracking_exercise_picker_button);
		// Run at construction so the button reflects the stored type at once; the statistics and
		// GPS controllers passed in must already be usable.
		update();
	}

	/**
	 * Shows the exercise type of the settings; a GPS type also shows the GPS status views.
	 */
	public void update() {
		// Settings are reread on every call, so calling update after the user picks a new type
		// shows that type.
		ExerciseType exerciseType = userSettings.getExerciseType();
		((ImageView) activity.findViewById(R.id.tracking_exercise_picker_icon))
				.setImageDrawable(new ExerciseIcons(activity).getIconForExerciseType(exerciseType));
		((TextView) activity.findViewById(R.id.tracking_exercise_picker_name))
				.setText(ExerciseStrings.get(exerciseType).name);
		// A type that cannot track distance by GPS gets false here, so the GPS views follow the
		// chosen type.
		gpsStatusViewsController.updateVisibility(exerciseType.canUseGpsToTrackDistance());
		// The statistics display is rebuilt as well, since which statistics are shown depends on
		// the exercise type.
		statisticsViewController.initializeDisplay();
	}

	public void hideButtonForever() {
		hiddenForever = true;
		pickerButton.setVisibility(View.GONE);
	}

	@Override
	public void onFullscreenModeChanged(boolean isFullscreen) {
		// Without this guard, leaving fullscreen after a workout began would make the button
		// visible again.
		if (!hiddenForever) {
			pickerButton.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		}
	}
}
