package com.solveren.android.exerciselogging.utils;

import android.content.Context;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.resources.R;

public class DurationDetails {
	static final long secInMilliSecs  =  1000L;
	static final long minInMilliSecs  = 60000L;
	static final long hourInMilliSecs = 3600000L;

	public int durationHours = 0;
	public int durationMin   = 0;
	public int durationSecs  = 0;
	public int duration10thOfSec = 0;

	public DurationDetails(long durationInMilliSeconds) {
		long remainder;

		// Example: 3,725,678 ms gives 1 h, 2 min, 5 s and 6 tenths. Hours are not wrapped at 24,
		// and Java division truncates toward zero.
		durationHours  = (int)(durationInMilliSeconds / hourInMilliSecs);
		remainder      = durationInMilliSeconds % hourInMilliSecs;
		durationMin    = (int)(remainder / minInMilliSecs);
		// The parameter is reused here to hold the milliseconds within the current minute.
		durationInMilliSeconds = remainder % minInMilliSecs;
		durationSecs   = (int)(durationInMilliSeconds / secInMilliSecs);

		remainder      = durationInMilliSeconds % secInMilliSecs;
		// Tenths are truncated, not rounded, so 999 ms gives 9.
		duration10thOfSec = (int)((double)remainder / (secInMilliSecs / 10.));
	}

	/**
	 * Gets a duration string displaying hours:min:secs (1 tenth of sec)
	 */
	public static String getDurationString(long durationMilliSecs) {
		DurationDetails durationDetails = new DurationDetails(durationMilliSecs);
		StringBuilder durationBuilder = new StringBuilder();
		// Hours are not padded: 3,725,678 ms gives "1:02:05.6".
		durationBuilder.append(durationDetails.durationHours).append(':');
		StringUtils.appendTwoDigitInt(durationBuilder, durationDetails.durationMin);
		durationBuilder.append(':');
		StringUtils.appendTwoDigitInt(durationBuilder, durationDetails.durationSecs);
		durationBuilder.append('.').append(durationDetails.duration10thOfSec);
		return durationBuilder.toString();
	}

	/**
	 * Gets a duration string displaying hours:min:secs
	 */
	public static String getDurationStringHoursMinSec(long durationMilliSecs) {
		String durationString = getDurationString(durationMilliSecs);
		// This drops the trailing ".N". That works because tenths is a single digit (0-9) for
		// non-negative input.
		return durationString.substring(0, durationString.length() - 2);
	}
	
	/**
	 * Gets a duration string displaying total min:secs, or only the minutes if the seconds are zero and 'skipZeroSeconds' is set
	 */
	public static String getDurationStringMinSec(long durationMilliSecs, boolean skipZeroSeconds) {
		DurationDetails durationDetails = new DurationDetails(durationMilliSecs);
		StringBuilder durationBuilder = new StringBuilder();
		// Hours are folded into minutes, so 1 h 2 min 5 s gives "62:05".
		durationBuilder.append(durationDetails.durationHours * 60 + durationDetails.durationMin);
		if (!skipZeroSeconds || durationDetails.durationSecs != 0) {
			durationBuilder.append(':');
			StringUtils.appendTwoDigitInt(durationBuilder, durationDetails.durationSecs);
		}
		return durationBuilder.toString();
	}

	/**
	 * Gets a duration string with each number followed by its abbreviated unit (hours, minutes and optionally seconds).
	 * Numeric elements will always be in English. Unit abbreviations will be based on the current locale and get translated
	 */
	public static String getDurationStringHoursMinSec(Context context, long durationMilliSecs, boolean includeSeconds) {
		DurationDetails durationDetails = new DurationDetails(durationMilliSecs);
		StringBuilder durationBuilder = new StringBuilder();
		appendIntegerAndUnit(context, durationBuilder, durationDetails.durationHours, R.string.abbreviated_unit_hour, R.string.abbreviated_unit_hours, true);
		// Zero hours are always skipped. Zero minutes are skipped only when seconds follow or
		// hours were shown; otherwise "0" plus the minutes unit keeps the string from being empty.
		appendIntegerAndUnit(context, durationBuilder, durationDetails.durationMin, R.string.abbreviated_unit_minute, R.string.abbreviated_unit_minutes, includeSeconds || durationDetails.durationHours > 0);
		if (includeSeconds) {
			// Zero seconds are still printed when they are the only element, for example for 0 ms.
			boolean skipZeroValue = durationDetails.durationHours > 0 || durationDetails.durationMin > 0;
			appendIntegerAndUnit(context, durationBuilder, durationDetails.durationSecs, R.string.abbreviated_unit_second, R.string.abbreviated_unit_seconds, skipZeroValue);
		}
		return durationBuilder.toString();
	}

	protected static void appendIntegerAndUnit(Context context, StringBuilder builder, int number, int singularUnitResourceId, int pluralUnitResourceId, boolean skipZeroValue) {
		if (!skipZeroValue || number != 0) {
			// A space goes only between elements, so the result never starts with a space.
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(number);
			builder.append(' ');

			// Only exactly 1 takes the singular unit; 0 and every other number take the plural.
			if (number == 1) {
				builder.append(context.getString(singularUnitResourceId));
			} else {
				// if there is anything to append, we will at least add a unit for zero (i.e. "0 min")
				builder.append(context.getString(pluralUnitResourceId));
			}
		}
	}
}
