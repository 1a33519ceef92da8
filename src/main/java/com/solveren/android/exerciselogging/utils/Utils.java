/*
 * Formats distances in miles or kilometres from meters, and picks string resources for weight and
 * speed unit labels based on an imperial flag. getDistanceWithUnitString builds on
 * getDistanceWithTwoDigitsAfterDecimal by appending a unit suffix.
 */
package com.solveren.android.exerciselogging.utils;

import android.content.Context;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.resources.R;

import java.util.Date;

public class Utils {
	
	private static final String GOOGLE_MAPS_KEY = "YOUR_GOOGLE_MAPS_KEY";
	private static final String GOOGLE_MAPS_KEY_DEBUG = "YOUR_GOOGLE_MAPS_DEBUG_KEY";
	
	public static String getGoogleMapsKey() {
		return GOOGLE_MAPS_KEY;
	}
	
	/**
	 * The suffix is a literal " mi" or " km", not a translated string resource.
	 */
	public static String getDistanceWithUnitString(boolean isImperialMeasurement, double totalDistanceMeters) {
		String distance = getDistanceWithTwoDigitsAfterDecimal(isImperialMeasurement, totalDistanceMeters);

		if (isImperialMeasurement) {
			return distance + " mi";
		} else {
			return distance + " km";
		}
	}

	/**
	 * @return distance WITHOUT UNIT!!!! i.e. 1.23 for 1230 meters. 
	 **/
	public static String getDistanceWithTwoDigitsAfterDecimal(boolean isImperialMeasurement, double totalDistanceMeters) {
		// Meters are converted to km first, because the mile conversion starts from kilometres;
		// example: 1230 m becomes 1.23 km.
		float totalDistanceKm = (float) (totalDistanceMeters / 1000.0);
		
		String distanceStr;
		if (isImperialMeasurement) {
			float totalDistanceMi = (float) DistanceConversionUtils.convert(totalDistanceKm, DistanceConversionUtils.UnitType.KILOMETER, DistanceConversionUtils.UnitType.MILE);
			distanceStr = StringUtils.getNumberWithTwoDigitsAfterDecimal(totalDistanceMi);
		} else {
			distanceStr = StringUtils.getNumberWithTwoDigitsAfterDecimal(totalDistanceKm);
		}
		
		return distanceStr;
	}
		
	/** Converts distance in meters to a formatted distance string for display, in miles for imperial measurements and in km otherwise */
	public static String getDistanceInDisplayFormat(boolean isImperialMeasurement, double totalDistanceMeters, int numberDecimalPlaces) {
		// Unlike the two-digit helper, this keeps the km value as a double until after the unit
		// conversion and lets the caller choose the decimal places.
		double totalDistanceKm = totalDistanceMeters / 1000.0;
		
		float distance;
		if (isImperialMeasurement) {
			distance = (float) DistanceConversionUtils.convert(totalDistanceKm, DistanceConversionUtils.UnitType.KILOMETER, DistanceConversionUtils.UnitType.MILE);
		} else {
			distance = (float) totalDistanceKm;
		}
		
		return StringUtils.getNumberWithDigitsAfterDecimal(distance, numberDecimalPlaces);
	}

	
	public static long getTimeDifference(Date startTime, Date endTime) {
		// The result is startTime minus endTime in milliseconds, so it is positive only when
		// startTime is later.
		return startTime.getTime() - endTime.getTime();
	}
	
	public static String getWeightUnitsString(boolean isImperialWeight, Context context) {
		if (isImperialWeight) {
			return context.getString(R.string.abbreviated_weight_lbs);
		} else {
			return context.getString(R.string.abbreviated_weight_kg);
		}
	}
	
	/**
	 * The label is a speed unit, mph or km/h, chosen by the distance flag.
	 */
	public static String getPaceUnitsString(boolean isImperialDistance, Context context) {
		if (isImperialDistance) {
			return context.getString(R.string.abbreviated_speed_mph);
		} else {
			return context.getString(R.string.abbreviated_speed_kmh);
		}
	}

}
