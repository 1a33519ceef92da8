/*
 * Reads debug-only switches from the application preferences. Each boolean getter reads its key
 * afresh on every call. The static language hook reads the override and applies it only when the
 * build flag marks a debug user, so ordinary users are never affected by stored debug values.
 */
package com.solveren.android.exerciselogging.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.LocaleUtils;

/**
 * Switches for debug users, in the application preferences file. Each is off until set.
 */
public class DebugSettings {
    private static final String KEY_LANGUAGE_OVERRIDE = "key_debug_language_override";
    private static final String KEY_USE_FAKE_GPS_DATA = "key_debug_use_fake_gps_data";
    private static final String KEY_USE_FAKE_NETWORK_DATA = "key_debug_use_fake_network_data";
    private static final String KEY_USE_SDCARD_FOR_DATA = "key_debug_use_sdcard_for_data";
    private static final String KEY_DISABLE_MAX_ACCEL_FILTER = "key_debug_disable_max_accel_filter";
    private static final String KEY_NOOM_PRO_ENABLED = "key_debug_noom_pro_enabled";

    private final SharedPreferences preferences;

    public DebugSettings(Context context) {
        preferences = ApplicationPreferences.getApplicationPrefs(context);
    }

    /**
     * For a debug user with a language override set, switches the app to that language. Answers
     * whether it did.
     */
    public static boolean maybeSetLanguageOverride(Context context) {
        // Checked before any preference is read, so for an ordinary user any stored override is
        // ignored.
        if (!LocalConfigurationFlags.DEBUG_USER) {
            return false;
        }
        // A short-lived instance is made only to reach the private preferences field; null here
        // means no override has been stored.
        String language = new DebugSettings(context).preferences.getString(KEY_LANGUAGE_OVERRIDE, null);
        // An empty string counts the same as an unset key, so storing an empty value turns the
        // override off without removing the key.
        if (language == null || language.length() == 0) {
            return false;
        }
        LocaleUtils.switchToLanguage(context, language);
        // True is returned only after the switch call has run with a non-empty language.
        return true;
    }

    public boolean shouldUseFakeGpsData() {
        return preferences.getBoolean(KEY_USE_FAKE_GPS_DATA, false);
    }

    public boolean shouldUseFakeNetworkData() {
        return preferences.getBoolean(KEY_USE_FAKE_NETWORK_DATA, false);
    }

    public boolean shouldUseSdcardForData() {
        return preferences.getBoolean(KEY_USE_SDCARD_FOR_DATA, false);
    }

    public boolean isMaxAccelFilterDisabled() {
        return preferences.getBoolean(KEY_DISABLE_MAX_ACCEL_FILTER, false);
    }

    public boolean isNoomProEnabled() {
        return preferences.getBoolean(KEY_NOOM_PRO_ENABLED, false);
    }
}
