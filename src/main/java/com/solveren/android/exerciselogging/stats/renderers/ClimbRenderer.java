/*
 * Displays the total climb in user-friendly units followed by an abbreviated unit label. setData
 * stores the adapter, and redraw, also reachable through run as a Runnable, rewrites the item's
 * text.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsAdapter;
import com.solveren.android.exerciselogging.stats.StatisticsTotalClimbItem;
import com.lorbebex.common.android.unitutils.UnitResources;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

public class ClimbRenderer implements Runnable {

	protected StatisticsAdapter statisticsAdapter;
	protected UserSettings userSettings;
	
	private final StatisticsTotalClimbItem statisticTotalClimbItem;

	public ClimbRenderer(StatisticsTotalClimbItem statisticTotalClimbItem) {
		this.statisticTotalClimbItem = statisticTotalClimbItem;
		// Settings are built from the item's application context, and the unit preference is read
		// again on every redraw.
		this.userSettings = new UserSettings(getApplicationContext());
	}

	public void setData(StatisticsAdapter statisticsAdapter) {
		this.statisticsAdapter = statisticsAdapter;
	}

	public void redraw() {
		// The unit preference is read on each redraw, so a settings change shows on the next
		// redraw.
		boolean isUsingImperialUnits = userSettings.isDisplayingImperialUnits();
		statisticTotalClimbItem.setClimbText(getTotalClimbString(isUsingImperialUnits));
	}

	public void run() {
		redraw();
	}

	protected String getTotalClimbString(boolean useImperialUnits) {
		String totalClimbString;
		// Before setData, or with a null adapter, the item shows "-".
		if (statisticsAdapter == null) {
			totalClimbString = "-";
		} else {
			double totalClimb = statisticsAdapter.getClimb();
			// The conversion picks both the displayed number and its unit type; the unit's
			// abbreviation is then looked up and appended after a space.
			DistanceConversionUtils.DistanceWithUnit totalClimbWithUnits = DistanceConversionUtils.convertToUserFriendlyUnits(totalClimb, useImperialUnits);
			totalClimbString = totalClimbWithUnits.getDistanceString() + " " + UnitResources.getAbbreviatedUnitStringForUnitType(getApplicationContext(), totalClimbWithUnits.getUnitType());
		}
		return totalClimbString;
	}

	private Context getApplicationContext() {
		return statisticTotalClimbItem.getContext().getApplicationContext();
	}

}
