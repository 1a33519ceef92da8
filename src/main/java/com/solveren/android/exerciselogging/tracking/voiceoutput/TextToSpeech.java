/*
 * Turns a list of speech tokens into a MediaSequence of prerecorded audio clips, one clip per
 * spoken word or number part. convert walks the tokens in order and passes each to
 * appendSpokenTokens. Words go straight to the words map. Numbers are split by NumberDetails into
 * thousands, hundreds, a 0–99 part and one decimal digit, and each part is looked up in the
 * numbers array. Every append helper reports failure when a lookup yields resource id 0, and any
 * failure makes convert return null instead of a partial sequence; the constructor's Context is
 * used to build each clip entry.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.Context;

import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.util.HashMap;
import java.util.Map;

public class TextToSpeech
{
	protected Context context = null;

	public TextToSpeech(Context context) {
		this.context = context;
	}
	
	protected int getResIdForWord(String word)
	{
		// Zero means no clip, and every caller treats a 0 id as a failed lookup.
		int resId = 0;
		// The lookup is an exact, case-sensitive key match, so a variant such as "Miles" or a
		// trailing space misses.
		if(words.containsKey(word)) {
			resId = words.get(word);
		}

		return resId;
	}
	
	protected int getResIdForNumber(int number)
	{
		int resId = 0;
		// The index equals the number itself, so only 0 through 99 have clips; 100 or more returns
		// 0, which appendNumberResource turns into a failure.
		if(number < numbers.length) {
			resId = numbers[number];
		}

		return resId;		
	}
	
	protected boolean appendNumberResource(MediaSequence ms, int number)
	{
		boolean bSucceeded = true;
		
		int numberResId;
		// The assignment inside the test keeps the id for the append; a 0 id appends nothing and
		// reports failure through DebugUtils and the false return.
		if ((numberResId = getResIdForNumber(number)) != 0) {
			ms.append(ResourceMediaEntry.createFromLocalResource(context, numberResId));
		} else {
			DebugUtils.assertError();
			bSucceeded = false;
		}
		
		return bSucceeded;
	}
	
	protected boolean appendWordResource(MediaSequence ms, String word)
	{
		boolean bSucceeded = true;
		
		ResourceMediaEntry mediaEntry = null;
		int wordResId;
		if ((wordResId = getResIdForWord(word)) != 0) {
			mediaEntry = ResourceMediaEntry.createFromLocalResource(context, wordResId);
		}
		// The null check also sends a null entry from createFromLocalResource to the failure
		// branch, not only an unknown word.
		if (mediaEntry != null)
			ms.append(mediaEntry);
		else {
			DebugUtils.assertError();
			bSucceeded = false;
		}
		
		return bSucceeded;
	}
	
	protected NumberDetails getNumberDetails(double number)
	{
		return new NumberDetails(number);
	}
	
	/**
	 * Speaks the parts in the order thousands, hundreds, 0–99, decimal, and returns how many clips
	 * it appended, or -1 as soon as any lookup fails. Clips appended before a failure stay in ms,
	 * which convert then discards. For example, 1203 gives 1, thousand, 2, hundred, 3 (5 clips);
	 * 1005 skips the zero hundreds and gives 1, thousand, 5; 7.5 gives 7, point, 5.
	 */
	protected int appendSpokenNumberDetails(MediaSequence ms, NumberDetails nd)
	{
		int tokenMediaEntriesAppended = -1;
		int actualTokenMediaEntriesAppended = 0;
		
		boolean bAddThousands = (nd.thousands > 0);
		if (bAddThousands) {
			if (appendNumberResource(ms, nd.thousands))
				++actualTokenMediaEntriesAppended;
			else
				return tokenMediaEntriesAppended;
			if (appendWordResource(ms, "thousand"))
				++actualTokenMediaEntriesAppended;
			else
				return tokenMediaEntriesAppended;
		}
		
		boolean bAddHundreds = (nd.hundreds > 0);
		if (bAddHundreds) {
			if (appendNumberResource(ms, nd.hundreds))
				++actualTokenMediaEntriesAppended;
			else
				return tokenMediaEntriesAppended;
			if (appendWordResource(ms, "hundred"))
				++actualTokenMediaEntriesAppended;
			else
				return tokenMediaEntriesAppended;
		}
		
		// A zero 0–99 part is spoken only when nothing else was, so 2000 yields just 2, thousand,
		// while 0 still yields the single clip 0.
		boolean bOtherTokensWereAdded = ((bAddHundreds == true) || (bAddThousands == true));
		if ((nd.zeroTo99 > 0) || (bOtherTokensWereAdded == false)) {
			if (appendNumberResource(ms, nd.zeroTo99))
				++actualTokenMediaEntriesAppended;
			else
				return tokenMediaEntriesAppended;
		}
		
		// A zero tenth adds no "point", so both 7.0 and 7.05 come out as just 7.
		boolean bAddDecimalPlaces = (nd.firstDecimalPlace > 0);
		if (bAddDecimalPlaces) {
			if (appendWordResource(ms, "point"))
				++actualTokenMediaEntriesAppended;
			else
				return tokenMediaEntriesAppended;
			if (appendNumberResource(ms, nd.firstDecimalPlace))
				++actualTokenMediaEntriesAppended;
			else
				return tokenMediaEntriesAppended;
		}

		tokenMediaEntriesAppended = actualTokenMediaEntriesAppended;
		return tokenMediaEntriesAppended;
	}
	
	/**
	 * Word tokens are looked up whole, so a multiword key such as "workout started" is one clip.
	 * Any other token type, including PAUSE, appends nothing and counts as success.
	 */
	protected boolean appendSpokenTokens(MediaSequence ms, TtsToken token)
	{
		boolean bSucceeded = true;
		
		if (token.getType() == TtsToken.Type.NUMBER) {
			NumberDetails nd = getNumberDetails(((NumberToken) token).getValue());
			if (appendSpokenNumberDetails(ms, nd) == -1) {
				bSucceeded = false;
			}
		} else if (token.getType() == TtsToken.Type.WORD) {
			String word = ((WordToken) token).getValue();
			bSucceeded = appendWordResource(ms, word);
		}
		
		return bSucceeded;
	}
	
	/**
	 * The loop stops at the first failing token and the method returns null rather than a partial
	 * sequence. An empty token list yields an empty MediaSequence.
	 */
	public MediaSequence convert(TtsTokenList t)
	{
		MediaSequence ms = new MediaSequence();
	
		for (TtsToken token : t.getTokens()) {
			if (appendSpokenTokens(ms, token) == false) {
				ms = null;
				break;
			}
		}		
		
		return ms;
	}
	
	public static class NumberDetails
	{
		public int thousands = 0;
		public int hundreds = 0;
		public int zeroTo99 = 0;
		public int firstDecimalPlace = 0;

		/**
		 * Peels off place values by floor division and subtraction. For example, 2345 gives
		 * thousands 2 and remainder 345, then hundreds 3 and remainder 45, then zeroTo99 45 and
		 * firstDecimalPlace 0. Only the first decimal digit is kept, so 7.25 gives 7 and 2.
		 */
		public NumberDetails(double number)
		{
			// Note: This data only handles up to 100k. Should be fine for a run.
			thousands = (int)Math.floor(number / 1000.0);
			double tempNumber = number - thousands * 1000.0;
			hundreds = (int)Math.floor(tempNumber / 100.0);
			tempNumber = tempNumber - hundreds * 100.0;
			zeroTo99 = (int)Math.floor(tempNumber);
			tempNumber = tempNumber - (double)zeroTo99;
			// The small margin keeps binary fractions such as 2.3 - 2 = 0.2999... from losing a tenth.
			firstDecimalPlace = (int)Math.floor(tempNumber * 10.0 + 1e-9);
		}
		
		/**
		 * Sets the parts directly and skips the arithmetic; each part must still be 0 to 99 for
		 * appendSpokenNumberDetails to find a clip.
		 */
		NumberDetails(int _thousands, int _hundreds, int _zeroTo99, int _firstDecimalPlace)
		{
			thousands = _thousands;
			hundreds = _hundreds;
			zeroTo99 = _zeroTo99;
			firstDecimalPlace = _firstDecimalPlace;
		}
	}
	
	/**
	 * Static and shared by all instances. The keys are the exact strings word tokens must carry,
	 * and "for" reuses the same clip as the number 4.
	 */
	protected final static Map<String,Integer> words = new HashMap<String,Integer>() {
		{
		      put("point", R.raw.nrs_point);
		      put("mile", R.raw.nrs_mile);
		      put("miles", R.raw.nrs_miles);
		      put("kilometer", R.raw.nrs_kilometer);
		      put("kilometers", R.raw.nrs_kilometers);
		      put("yard", R.raw.nrs_yard);
		      put("yards", R.raw.nrs_yards);
		      put("meter", R.raw.nrs_meter);
		      put("meters", R.raw.nrs_meters);
		      put("second", R.raw.nrs_second);
		      put("seconds", R.raw.nrs_seconds);
		      put("minute", R.raw.nrs_minute);
		      put("minutes", R.raw.nrs_minutes);
		      put("hour", R.raw.nrs_hour);
		      put("hours", R.raw.nrs_hours);
		      put("hundred", R.raw.nrs_hundred);
		      put("thousand", R.raw.nrs_thousand);
		      put("pace", R.raw.nrs_pace);
		      put("permile", R.raw.nrs_permile);
		      put("perkilometer", R.raw.nrs_perkilometer);
		      put("workout started", R.raw.nrs_workout_started);
		      put("workout paused", R.raw.nrs_workout_paused);
		      put("workout resumed", R.raw.nrs_workout_resumed);
		      put("workout complete", R.raw.nrs_workout_complete);
		      put("calories burnt", R.raw.calories_burnt);
		      put("new record", R.raw.nrs_new_record);
		      put("speed", R.raw.speed);
		      put("per hour", R.raw.per_hour);
		      put("for", R.raw.nrs_4);
		      put("walk", R.raw.walk);
		      put("jog", R.raw.jog);
		      put("run", R.raw.run);
		}
	};

	/**
	 * Index i holds the clip for the number i, from 0 through 99; the array length is the bound
	 * checked in getResIdForNumber.
	 */
	protected int[] numbers = new int[] {
		R.raw.nrs_0,
		R.raw.nrs_1,
		R.raw.nrs_2,
		R.raw.nrs_3,
		R.raw.nrs_4,
		R.raw.nrs_5,
		R.raw.nrs_6,
		R.raw.nrs_7,
		R.raw.nrs_8,
		R.raw.nrs_9,
		R.raw.nrs_10,
		R.raw.nrs_11,
		R.raw.nrs_12,
		R.raw.nrs_13,
		R.raw.nrs_14,
		R.raw.nrs_15,
		R.raw.nrs_16,
		R.raw.nrs_17,
		R.raw.nrs_18,
		R.raw.nrs_19,
		R.raw.nrs_20,
		R.raw.nrs_21,
		R.raw.nrs_22,
		R.raw.nrs_23,
		R.raw.nrs_24,
		R.raw.nrs_25,
		R.raw.nrs_26,
		R.raw.nrs_27,
		R.raw.nrs_28,
		R.raw.nrs_29,
		R.raw.nrs_30,
		R.raw.nrs_31,
		R.raw.nrs_32,
		R.raw.nrs_33,
		R.raw.nrs_34,
		R.raw.nrs_35,
		R.raw.nrs_36,
		R.raw.nrs_37,
		R.raw.nrs_38,
		R.raw.nrs_39,
		R.raw.nrs_40,
		R.raw.nrs_41,
		R.raw.nrs_42,
		R.raw.nrs_43,
		R.raw.nrs_44,
		R.raw.nrs_45,
		R.raw.nrs_46,
		R.raw.nrs_47,
		R.raw.nrs_48,
		R.raw.nrs_49,
		R.raw.nrs_50,
		R.raw.nrs_51,
		R.raw.nrs_52,
		R.raw.nrs_53,
		R.raw.nrs_54,
		R.raw.nrs_55,
		R.raw.nrs_56,
		R.raw.nrs_57,
		R.raw.nrs_58,
		R.raw.nrs_59,
		R.raw.nrs_60,
		R.raw.nrs_61,
		R.raw.nrs_62,
		R.raw.nrs_63,
		R.raw.nrs_64,
		R.raw.nrs_65,
		R.raw.nrs_66,
		R.raw.nrs_67,
		R.raw.nrs_68,
		R.raw.nrs_69,
		R.raw.nrs_70,
		R.raw.nrs_71,
		R.raw.nrs_72,
		R.raw.nrs_73,
		R.raw.nrs_74,
		R.raw.nrs_75,
		R.raw.nrs_76,
		R.raw.nrs_77,
		R.raw.nrs_78,
		R.raw.nrs_79,
		R.raw.nrs_80,
		R.raw.nrs_81,
		R.raw.nrs_82,
		R.raw.nrs_83,
		R.raw.nrs_84,
		R.raw.nrs_85,
		R.raw.nrs_86,
		R.raw.nrs_87,
		R.raw.nrs_88,
		R.raw.nrs_89,
		R.raw.nrs_90,
		R.raw.nrs_91,
		R.raw.nrs_92,
		R.raw.nrs_93,
		R.raw.nrs_94,
		R.raw.nrs_95,
		R.raw.nrs_96,
		R.raw.nrs_97,
		R.raw.nrs_98,
		R.raw.nrs_99
	};	
}
