/*
 * Formats a speed given in km/h as display text and builds the matching unit label, using the
 * app's string resources and the given unit and pace flags. A NaN speed, or a pace that the
 * conversion returns as null or marks invalid, becomes a fixed dash placeholder. There is one
 * placeholder for pace and one for speed, so the shape of the text still matches the mode.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;

import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.common.unitConversion.SpeedConversionUtils;
import com.lorbebex.resources.R;

import java.util.Locale;

public class SpeedRendererHelper {

	private static final String INVALID_PACE = "- : --";
	private static final String INVALID_SPEED = "- . --";

	/**
	 * Used only to look up string resources for the unit labels.
	 */
	private Context appContext;

	public SpeedRendererHelper(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * @param speed                speed in Km/H.
	 * @param isUsingImperialUnits is using imperial units
	 * @param isUsingPace          is using pace instead of speed
	 * @param roundToTenSeconds    whether the pace is rounded to ten seconds
	 * @return converted speed or pace
	 */
	public String convertSpeedOrPaceValues(double speed, boolean isUsingImperialUnits, boolean isUsingPace, boolean roundToTenSeconds) {
		String convertedSpeed;
		// NaN is checked first, so neither conversion below ever receives it.
		if (Double.isNaN(speed)) {
			convertedSpeed = getInvalidPaceOrSpeedString(isUsingPace);
		} else if (isUsingPace) {
			SpeedConversionUtils.Pace pace = SpeedConversionUtils.convertSpeedInKmHToPace(speed, isUsingImperialUnits, roundToTenSeconds);
			// A pace can be null or invalid even for a number, so this check is needed on top of
			// the NaN test above.
			if (pace == null || !pace.isValid())
				convertedSpeed = getInvalidPaceOrSpeedString(isUsingPace);
			else
				convertedSpeed = String.format(Locale.getDefault(), "%d:%02d", pace.minutes, pace.seconds);
		} else {
			// Only the imperial case converts, from kilometres to miles; the metric case passes
			// km/h through unchanged.
			double speedValue = isUsingImperialUnits
					? DistanceConversionUtils.convert(speed, DistanceConversionUtils.UnitType.KILOMETER, DistanceConversionUtils.UnitType.MILE)
					: speed;
			// One decimal in the default locale, so 12.34 prints as "12.3", or "12,3" in locales
			// that use a decimal comma.
			convertedSpeed = String.format(Locale.getDefault(), "%.1f", speedValue);
		}

		return convertedSpeed;
	}

	protected String getInvalidPaceOrSpeedString(boolean isUsingPace) {
		final String convertedSpeed;
		if (isUsingPace) {
			convertedSpeed = INVALID_PACE;
		} else {
			convertedSpeed = INVALID_SPEED;
		}
		return convertedSpeed;
	}

	public String getUnitString(boolean useImperialUnits, boolean showPace) {
		String distanceUnit;
		if (useImperialUnits) {
			distanceUnit = getString(R.string.statistics_unit_imperial);
		} else {
			distanceUnit = getString(R.string.statistics_unit_international);
		}

		String formatString;
		if (showPace)
			formatString = getString(R.string.stage2_statistics_pace_unit_format);
		else
			formatString = getString(R.string.stage2_statistics_speed_unit_format);

		// The chosen pace or speed format string receives the distance unit as its single
		// argument.
		return String.format(formatString, distanceUnit);
	}

	private String getString(int resid) {
		return appContext.getString(resid);
	}

}
