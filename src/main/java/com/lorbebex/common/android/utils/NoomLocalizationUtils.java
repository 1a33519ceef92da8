package com.lorbebex.common.android.utils;

import java.util.Locale;

/**
 * redirects Android specific calls to LocaleUtils + additional Noom specific functions
 * 
 * */
public class NoomLocalizationUtils {

	public static boolean isInKorea() {
		// Compares the whole default locale, so only ko_KR matches. A plain "ko" locale or another
		// region does not.
		return LocaleUtils.isLocale(Locale.KOREA);
	}

	public static boolean isKoreanSpeaker() {
		return LocaleUtils.isLanguage(Locale.KOREA.getLanguage());
	}

	public static boolean isEnglishSpeaker() {
		return LocaleUtils.isLanguage(Locale.ENGLISH.getLanguage());
	}

	public static boolean isGermanSpeaker() {
		return LocaleUtils.isLanguage(Locale.GERMAN.getLanguage());
	}

	public static boolean isJapaneseSpeaker() {
		// Only the language code of Locale.JAPAN is compared, so any country with Japanese
		// matches.
		return LocaleUtils.isLanguage(Locale.JAPAN.getLanguage());
	}

	public static boolean isSpanishSpeaker() {
		return LocaleUtils.isLanguage("es");
	}

	/** replaces all ',' by '.' to enable usage of Float.Parse and Float.ToString functions **/
	public static String standardizeDecimalNotation(String stringToStandardize) {
		// "1,5" becomes "1.5". Grouping commas change too, so "1,234.5" becomes "1.234.5".
		return stringToStandardize.replace(',', '.');
	}
}
