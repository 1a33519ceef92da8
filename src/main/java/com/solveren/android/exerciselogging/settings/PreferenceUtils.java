package com.solveren.android.exerciselogging.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class PreferenceUtils {

    /**
     * Writes the default of each setting of the exercise preference screens that has no value
     * yet. Values the user set stay.
     */
    public static void initializeDefaultPreferences(Context context) {
        String preferencesName = ApplicationPreferences.getApplicationPrefsName();
        PreferenceManager.setDefaultValues(context, preferencesName, Context.MODE_PRIVATE, R.xml.autopause_autostart, true);
        PreferenceManager.setDefaultValues(context, preferencesName, Context.MODE_PRIVATE, R.xml.location_preferences, true);
    }

    /**
     * Tightens the GPS filter to the "good" level when it is unset or looser.
     */
    public static void ensureGoodOrHigherGpsFilter(Context context) {
        SharedPreferences preferences = ApplicationPreferences.getApplicationPrefs(context);
        String key = context.getString(R.string.key_gps_filter_level);
        float goodAccuracy = LocationUtils.ACCURRACY_LEVEL[LocationUtils.AccuracyLevelNames.GOOD_FILTER.ordinal()];
        float accuracy;
        try {
            accuracy = Float.parseFloat(preferences.getString(key, String.valueOf(Float.MAX_VALUE)));
        } catch (NumberFormatException e) {
            accuracy = Float.MAX_VALUE;
        }
        if (accuracy > goodAccuracy) {
            preferences.edit().putString(key, String.valueOf(goodAccuracy)).commit();
        }
    }

    public static String getAccessCode(Context context) {
        return new AccessCodeSettings(context).getAccessCode();
    }

    /**
     * The access code, or defaultValue while the user has none.
     */
    public static String getAccessCodeWithDefaultValue(Context context, String defaultValue) {
        String accessCode = getAccessCode(context);
        return accessCode != null ? accessCode : defaultValue;
    }
}
