/*
 * Shows the current speed or pace in one statistics item. Each redraw reads the current speed from
 * the stored adapter, has the helper format it for the user's unit and pace settings, then sets
 * the item's value, title and unit text. Until setData stores an adapter, the speed stays NaN and
 * the helper's dash placeholder is shown. run only redraws, so the renderer can be scheduled as a
 * Runnable.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsAdapter;
import com.solveren.android.exerciselogging.stats.StatisticsItem;
import com.lorbebex.resources.R;

/**
 * The renderer that renders the current speed or pace into a statistics item.
 */
public class SpeedRenderer implements Runnable {

	private StatisticsItem speedDisplay;
	private UserSettings userSettings;
	private StatisticsAdapter statisticsAdapter;
	private SpeedRendererHelper speedRendererHelper;


	public SpeedRenderer(StatisticsItem speedDisplay) {
		this.speedDisplay = speedDisplay;
		// Settings are read again on every render, so a change of units or pace mode shows at the
		// next redraw without rebuilding the renderer.
		userSettings = new UserSettings(speedDisplay.getContext().getApplicationContext());
		speedRendererHelper = new SpeedRendererHelper(speedDisplay.getContext());
	}

	public void setData(StatisticsAdapter statisticsAdapter) {
		this.statisticsAdapter = statisticsAdapter;
	}

	public void renderSpeed(StatisticsAdapter statisticsAdapter) {
		// NaN stands for no data here; the helper turns it into the dash placeholder instead of a
		// number.
		double curSpeed = Double.NaN;
		if (statisticsAdapter != null) {
			curSpeed = statisticsAdapter.getCurrentSpeed();
		}
		boolean useImperialUnits = userSettings.isDisplayingImperialUnits();
		boolean showPace = userSettings.isDisplayingPace();
		// The last argument is false, so a pace shown here is never rounded to ten seconds.
		String curSpeedString = speedRendererHelper.convertSpeedOrPaceValues(curSpeed, useImperialUnits, showPace, false);

		speedDisplay.setValue(curSpeedString);
		// The title and units are set on every render, so the labels always match the mode just
		// used for the value.
		updateTitle(showPace);
		speedDisplay.setUnits(speedRendererHelper.getUnitString(useImperialUnits, showPace));
	}

	private void updateTitle(boolean showPace) {
		if(showPace) {
			speedDisplay.setTitle(getString(R.string.statistics_label_pace));
		} else {
			speedDisplay.setTitle(getString(R.string.statistics_label_speed));
		}
	}

	private String getString(int resid) {
		return speedDisplay.getContext().getString(resid);
	}

	public void redraw() {
		renderSpeed(statisticsAdapter);
	}

	public void run() {
		redraw();
	}

}
