/*
 * Shows the position of the most recent track point, as latitude, longitude and altitude. Latitude
 * and longitude come from the exercise's track, and altitude comes from the statistics adapter.
 * setData supplies both sources, and redraw, also reachable through run, formats them. Coordinates
 * appear as decimal degrees or degrees-minutes-seconds, and altitude in feet or meters, depending
 * on settings read at every redraw.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.TrackPoint;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsAdapter;
import com.solveren.android.exerciselogging.stats.StatisticsPositionItem;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.lorbebex.common.android.unitutils.UnitResources;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.resources.R;

import java.util.Locale;

public class PositionRenderer implements Runnable {

	/**
	 * May be null; altitude then shows "-" even when a position is known.
	 */
	protected StatisticsAdapter statisticsAdapter;
	protected UserSettings userSettings;
	/**
	 * May be null, or have an empty track; redraw then shows "-" in all three fields.
	 */
	protected Exercise exercise = null;
	
	StatisticsPositionItem statisticPositionItem;

	public PositionRenderer(StatisticsPositionItem statisticPositionItem) {
		this.statisticPositionItem = statisticPositionItem;
		this.userSettings = new UserSettings(getApplicationContext());
	}

	public void setData(Exercise exercise, StatisticsAdapter statisticsAdapter) {
		this.exercise = exercise;
		this.statisticsAdapter = statisticsAdapter;
	}

	/**
	 * A known location fills all three fields; no location sets all three to "-", whatever the
	 * adapter holds.
	 */
	public void redraw() {
		CompactLocation location = getLocationFromTrack();
		if (location == null) {
			updatePositionTextViews("-", "-", "-");
		} else {
			boolean isUsingImperialUnits = userSettings.isDisplayingImperialUnits();
			boolean isUsingDms = userSettings.isDisplayingDms();
			// NaN stands for "no altitude" and is rendered as "-" by getAltitudeString.
			double currentAltitude = Double.NaN;
			if (statisticsAdapter != null) {
				currentAltitude = statisticsAdapter.getCurrentAltitude();
			}
			
			String latitudeString = getDecimalOrDmsString(location.getLatitude(), isUsingDms, GeographicAxis.LATITUDE);
			String longitudeString = getDecimalOrDmsString(location.getLongitude(), isUsingDms, GeographicAxis.LONGITUDE);
			String altitudeString = getAltitudeString(currentAltitude, isUsingImperialUnits);
			updatePositionTextViews(latitudeString, longitudeString, altitudeString);
		}
	}

	/**
	 * Returns null when there is no exercise or the track has no points yet.
	 */
	protected CompactLocation getLocationFromTrack() {
		CompactLocation location = null;
		if (exercise != null) {
			TrackPoint trackPoint = exercise.getTrack().getLastTrackPoint();
			if (trackPoint != null) {
				location = trackPoint.getLocation();
			}
		}
		return location;
	}

	protected void updatePositionTextViews(String latitude, String longitude, String altitude) {
		statisticPositionItem.setLatitudeText(latitude);
		statisticPositionItem.setLongitudeText(longitude);
		statisticPositionItem.setAltitudeText(altitude);
	}

	public void run() {
		redraw();
	}

	/**
	 * A NaN altitude gives "-"; otherwise the value is treated as meters and converted to feet or
	 * kept in meters, with a unit abbreviation.
	 */
	protected String getAltitudeString(double altitude, boolean isUsingImperialUnits) {
		String altitudeString;
		if (Double.isNaN(altitude)) {
			altitudeString = "-";
		} else {
			DistanceConversionUtils.UnitType units;
			if (isUsingImperialUnits) {
				units = DistanceConversionUtils.UnitType.FEET;
			} else {
				units = DistanceConversionUtils.UnitType.METER;
			}
			DistanceConversionUtils.DistanceWithUnit altitudeWithUnits = DistanceConversionUtils.createDistanceWithUnitFromMeters(altitude, units);
			altitudeString = UnitResources.getDistanceWithAbbreviatedUnitString(getApplicationContext(), altitudeWithUnits);
		}
		return altitudeString;
	}

	/**
	 * DMS example for -33.8688: dd = 33.8688 gives 33 degrees, min = 0.8688 × 60 = 52.128 gives 52
	 * minutes, and sec = 0.128 × 60 = 7.68 is floored to 7. The negative sign becomes the south
	 * direction string, giving 33° 52' 07" and that string. The decimal form is "-33.868800". Both
	 * forms use the default locale, which may change the decimal separator.
	 */
	protected String getDecimalOrDmsString(double position, boolean isUsingDms, GeographicAxis geographicAxis) {
		String string;
		if (isUsingDms) {
			// Split the absolute decimal degrees into degrees, minutes and seconds
			double dd = Math.abs(position);
			double deg = Math.floor(dd);
			double min = (dd - deg) * 60;
			double floor = Math.floor(min);
			double sec = (min - floor) * 60;
			sec = Math.floor(sec);
			String direction = (geographicAxis == GeographicAxis.LONGITUDE) ? getLongitudeDirection(position) : getLatitudeDirection(position);
			// The direction string replaces the sign, since only the absolute value is formatted;
			// seconds are truncated, not rounded.
			string = String.format(Locale.getDefault(), "%02d\u00B0 %02d' %02d\" %s", (int) dd, (int) floor, (int) sec, direction);
		} else {
			string = String.format(Locale.getDefault(), "%.6f", position);
		}
		return string;
	}

	public enum GeographicAxis {
		LONGITUDE, LATITUDE
	}

	/**
	 * Returns the north direction string if latitude > 0, otherwise the south direction string
	 */
	protected String getLatitudeDirection(double latitude) {
		// Exactly 0 counts as south.
		return (latitude > 0) ? getString(R.string.statistics_direction_north) : getString(R.string.statistics_direction_south);
	}

	/**
	 * Returns the east direction string if longitude > 0, otherwise the west direction string
	 */
	protected String getLongitudeDirection(double longitude) {
		// Exactly 0 counts as west.
		return (longitude > 0) ? getString(R.string.statistics_direction_east) : getString(R.string.statistics_direction_west);
	}

	private Context getApplicationContext() {
		return statisticPositionItem.getContext().getApplicationContext();
	}

	private String getString(int resid) {
		return getApplicationContext().getString(resid);
	}

}
