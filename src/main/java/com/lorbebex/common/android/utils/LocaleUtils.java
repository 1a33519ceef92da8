package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.StringUtils;

import java.util.Locale;

public class LocaleUtils {
	public final static Locale SPANISH_US = new Locale("es", "US");
	
	/**
	 * Captured once when the class is initialized, so this keeps the locale from before any
	 * switchToLocale call. getCurrentLanguage and getCurrentCountry read the current default
	 * instead.
	 */
	private static final Locale DEVICE_LOCALE = Locale.getDefault();

	public static Locale getDeviceLocale() {
		return DEVICE_LOCALE;
	}
	
	/**
	 * get the current device language ISO code
	 * */
	public static String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** get the current device country ISO code **/
	public static String getCurrentCountry() {
		return Locale.getDefault().getCountry();
	}

	public static void switchToLanguage(Context context, String isoCode) {
		// Language-only locale with an empty country; "es" gives plain Spanish, not SPANISH_US.
		Locale locale = new Locale(isoCode);
		switchToLocale(context, locale);
	}

	public static void switchToLocale(Context context, Locale locale) {
		// Both the JVM default and the resources configuration are changed, so Locale.getDefault()
		// and the loaded strings agree.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static boolean isLocale(Locale locale) {
		return Locale.getDefault().equals(locale);
	}
	
	public static boolean isCountry(String country) {
		return getCurrentCountry().equalsIgnoreCase(country);
	}

	public static boolean isLanguage(String language) {
		return getCurrentLanguage().equalsIgnoreCase(language);
	}

	/**
	 * Switches to the locale forced for the device country, or to US if there
	 * is no such rule and the device language isn't white listed.
	 */
	@SuppressWarnings("deprecation")
	public static void maybeForceSwitchLocale(Context context) {
		Locale deviceLocale = Locale.getDefault();
		// Lower-cased with a fixed locale so the map and whitelist lookups don't depend on the
		// device's own casing rules.
		String countryCode = deviceLocale.getCountry().toLowerCase(StringUtils.SERVER_LOCALE);
		String languageCode = deviceLocale.getLanguage().toLowerCase(StringUtils.SERVER_LOCALE);
		Locale forcedLocaleForDeviceCountry = AppConfiguration.get().getForcedLocaleForCountryMap().get(countryCode);
		Locale forcedLocale = null;
		
		//if no country based rule was found, use the whitelist logic on the language code
		if (forcedLocaleForDeviceCountry == null) {
			if (!AppConfiguration.get().getWhiteListedLanguageCodes().contains(languageCode)) {
				forcedLocale = Locale.US;
			}
		} else {
			forcedLocale = forcedLocaleForDeviceCountry;
		}

		// No switch when there is nothing to force or the device already uses the forced locale.
		if (forcedLocale != null && !deviceLocale.equals(forcedLocale)) {
			switchToLocale(context, forcedLocale);
		}
	}
}
