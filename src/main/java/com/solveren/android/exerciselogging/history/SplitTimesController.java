/*
 * Reads the unit choice once, when the controller is built, so a later change of the setting needs
 * a new controller. Each call to showSplitTimes asks the calculator for the splits again and shows
 * them as numbered lines in a list dialog.
 */
package com.solveren.android.exerciselogging.history;

import android.app.Activity;
import android.app.AlertDialog;

import com.solveren.android.exerciselogging.exercise.Track;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.SplitTimesCalculator;
import com.solveren.android.exerciselogging.utils.DurationDetails;
import com.lorbebex.resources.R;

import java.util.List;

/**
 * Shows the split time of each kilometre, or mile, of a track in a dialog.
 */
public class SplitTimesController {
	private final Activity activity;
	private final SplitTimesCalculator splitTimesCalculator;

	public SplitTimesController(Track track, Activity activity) {
		this.activity = activity;
		splitTimesCalculator = new SplitTimesCalculator(track, new UserSettings(activity).isDisplayingImperialUnits());
	}

	public void showSplitTimes() {
		List<Long> splitTimes = splitTimesCalculator.getSplitTimes();
		String[] lines = new String[splitTimes.size()];
		for (int i = 0; i < lines.length; i++) {
			// Splits are numbered from 1, in the order the calculator returns them.
			lines[i] = (i + 1) + ": " + DurationDetails.getDurationStringMinSec(splitTimes.get(i), false);
		}
		// The items have no click listener, so the dialog only lists the splits; the OK button
		// closes it.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.history_show_splits)
				.setItems(lines, null)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
