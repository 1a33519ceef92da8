/*
 * Appends number and word tokens for distances and durations to a TtsTokenList, so that
 * TextToSpeech can later voice them as clips.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.Context;

import com.solveren.android.exerciselogging.utils.DurationDetails;
import com.lorbebex.common.android.unitutils.UnitResources;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

public class TextToSpeechUtils {
	
	/**
	 * Adds the numeric distance, then its unit string; the unit text must equal a key of
	 * TextToSpeech.words, or converting the list fails.
	 */
	public static void appendDistanceWithUnit(Context context, TtsTokenList splitNotificationText, DistanceConversionUtils.DistanceWithUnit distance) {
		splitNotificationText.append(new NumberToken(distance.distance));
		splitNotificationText.append(new WordToken(UnitResources.getUnitString(context, distance)));
	}    
	
	/**
	 * Zero parts are skipped entirely, so a duration with no hours starts with minutes, and an
	 * all-zero duration appends nothing. The unit words used here are all keys of
	 * TextToSpeech.words.
	 */
	public static void appendTokensForDuration(long durationMillisecs, TtsTokenList splitNotificationText) {
        DurationDetails dd = new DurationDetails(durationMillisecs);

        // Hours first (if applicable)
        appendIntegerAndUnitIfNotZero(splitNotificationText, dd.durationHours, "hour", "hours");
        // Minutes next (if applicable)
        appendIntegerAndUnitIfNotZero(splitNotificationText, dd.durationMin, "minute", "minutes");
        // Seconds last (if applicable)
        appendIntegerAndUnitIfNotZero(splitNotificationText, dd.durationSecs, "second", "seconds");        
	}
	
	/**
	 * Picks the singular only for exactly 1: 1 gives 1, minute; 2 gives 2, minutes; 0 adds
	 * nothing.
	 */
	public static void appendIntegerAndUnitIfNotZero(TtsTokenList splitNotificationText, int number, String singularString, String pluralString) {
		if (number != 0) {
			splitNotificationText.append(new NumberToken(number));
			if (number == 1) {
				splitNotificationText.append(new WordToken(singularString));
			} else {
				splitNotificationText.append(new WordToken(pluralString));
			}
		}		
	}	
}
