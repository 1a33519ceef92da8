/*
 * Connects the GPS meter button to a picker for the accuracy tolerance and feeds the button its
 * signal readings. A tap pauses autostart and shows the picker, and closing or dismissing the
 * picker calls maybeStart again. updateGpsButton turns the tolerance setting and the last raw GPS
 * location into accuracy levels through LocationUtils, decides whether that location is good
 * enough, and passes the result to GpsMeterButton for redrawing.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.settings.PreferenceListPickerDialog;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.autostart.AutostartUiController;
import com.lorbebex.resources.R;

public class GpsMeterButtonController implements
		DialogInterface.OnDismissListener,
		View.OnClickListener,
		PreferenceListPickerDialog.OnPreferenceItemSelectedListener {
	private final GpsMeterButton gpsMeterButton;
    private PreferenceListPickerDialog positionToleranceDialog;
    private UserSettings userSettings;
    private AutostartUiController autostartUiController;

    /**
     * Constructor.
     * @param parentActivity the parent activity
     */
    public GpsMeterButtonController(Activity parentActivity, AutostartUiController autostartUiController,
                                    UserSettings userSettings) {
    	// The layout must contain btn_gps_meter as a GpsMeterButton, or the cast fails.
    	gpsMeterButton = (GpsMeterButton) parentActivity.findViewById(R.id.btn_gps_meter);
		gpsMeterButton.setOnClickListener(this);
        this.userSettings = userSettings;
        this.autostartUiController = autostartUiController;
    }

    /**
     * Called by the parent activity to update the button's visibility
     * @param visible true is the button is to be visible
     */
    public void setVisibility(boolean visible) {
    	// We use setVisibilityIfChanged just in case the visibility did not change,
    	// in which case nothing will happen
    	ViewUtils.setVisibilityIfChanged(gpsMeterButton, visible);
    }

    /**
     * Called when the user touches the button
     * @param v the view the user has touched
     */
	@Override public void onClick(View v) {
        // Pausing before the picker opens keeps autostart from firing while the user chooses a
        // tolerance.
        autostartUiController.pause();

		// The dialog is built on the first tap and then reused, so its listeners are registered
		// only once.
		if (positionToleranceDialog == null) {
			positionToleranceDialog = new PreferenceListPickerDialog(
					gpsMeterButton.getContext().getApplicationContext(),
					R.string.key_gps_filter_level,
					R.array.gps_filter_choices,
					R.array.gps_filter_choices_values,
					getDefaultGpsAccuracy());
			positionToleranceDialog.addOnPreferenceItemSelectedListener(this);
			positionToleranceDialog.setOnDialogDismissedListener(this);
		}

		positionToleranceDialog.showDialog(gpsMeterButton.getContext());
	}

	@Override public void onDialogClosed(int newSelection) {
        autostartUiController.maybeStart();

	}

	@Override public void onDismiss(DialogInterface dialog) {
        autostartUiController.maybeStart();
	}

	/**
	 * The default is the accuracy value at GOOD_FILTER's position in ACCURRACY_LEVEL, given as a
	 * string to match the form of the preference values.
	 */
	private String getDefaultGpsAccuracy() {
		return String.valueOf(
				LocationUtils.ACCURRACY_LEVEL[LocationUtils.AccuracyLevelNames.GOOD_FILTER.ordinal()]);
	}

	void updateGpsButton(CurrentLocation currentLocation) {
		float requiredAccuracy = (float) LocationUtils.getMaxLocationAccuracyToleranceRadius();
		int requiredLevel = LocationUtils.findLevelFromAccuracy(requiredAccuracy);
		CompactLocation location = currentLocation.getLastRawGpsLocation();
		float accuracy = LocationUtils.getAccuracyFromLocation(location, userSettings);

		int actualLevel = LocationUtils.findLevelFromAccuracy(accuracy);
		float percentage = LocationUtils.findPercentageOfLevel(actualLevel, accuracy);

		boolean isLastLocationSufficient;

		// With the dynamic filter on, the raw accuracy must be within the tolerance radius and the
		// location must be valid. Otherwise only the levels are compared.
		if (DynamicThresholdAccuracyFilter.FLAG_IS_DYNAMIC_ACCURACY_FILTER_ENABLED.value()) {
			isLastLocationSufficient = LocationUtils.isValidLocation(location, userSettings)
					&& location.getAccuracy() <= requiredAccuracy;
		} else {
			isLastLocationSufficient = actualLevel >= requiredLevel;
		}

		// The button fills every bar below the index it receives, fills the bar at that index by
		// percentage, and leaves higher bars empty. For example, actualLevel 2 becomes 1 here: bar
		// 0 is full, bar 1 is partly filled, and bars 2 and 3 are empty.
		gpsMeterButton.updateSignalStrength(requiredLevel, actualLevel - 1, percentage, isLastLocationSufficient);
 	}
}
