/*
 * Reads the voice feedback settings from the application preferences: the trigger type, the time
 * and distance intervals, and the calorie switch. The callers pass in the keys for the intervals.
 * Both intervals go through getDouble, which parses the stored string and falls back to a default.
 * Nothing is cached, so each call sees the value stored at that moment.
 */
package com.solveren.android.exerciselogging.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.solveren.android.exerciselogging.tracking.voicerenderers.NotificationTriggerType;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

/**
 * When voice feedback speaks during a workout, in the application preferences file. Intervals
 * are list preferences, kept as strings.
 */
public class VoiceOutputSettings {
    private static final String KEY_CALORIE_NOTIFICATION = "key_calorie_notification";
    /**
     * Used when no time interval is stored or it fails to parse; 300 seconds is five minutes.
     */
    private static final double DEFAULT_TIME_INTERVAL_IN_SECONDS = 300;
    /**
     * Used in the same fallback cases for distance; 1000 meters is one kilometer.
     */
    private static final double DEFAULT_DISTANCE_INTERVAL_IN_METERS = 1000;

    private final Context appContext;
    private final SharedPreferences preferences;

    public VoiceOutputSettings(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = ApplicationPreferences.getApplicationPrefs(appContext);
    }

    /**
     * Stored as NotificationTriggerType.getString(); BY_TIME until set.
     */
    public NotificationTriggerType getTriggerType() {
        String value = preferences.getString(appContext.getString(R.string.key_notification_type), null);
        // Only a missing value is defaulted here; a stored string is handed to
        // createTriggerTypeFromString as it is.
        return value == null ? NotificationTriggerType.BY_TIME : NotificationTriggerType.createTriggerTypeFromString(value);
    }

    /**
     * In seconds.
     */
    public double getNotificationTimeIntervalWithKey(String key) {
        return getDouble(key, DEFAULT_TIME_INTERVAL_IN_SECONDS);
    }

    /**
     * In meters.
     */
    public double getNotificationDistanceWithKey(String key) {
        return getDouble(key, DEFAULT_DISTANCE_INTERVAL_IN_METERS);
    }

    /**
     * Whether the calories burnt are spoken too.
     */
    public boolean getCalorieNotification() {
        return preferences.getBoolean(KEY_CALORIE_NOTIFICATION, false);
    }

    private double getDouble(String key, double defaultValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // "600" gives 600.0, while a value such as "abc" throws and yields the default, so a
            // malformed stored string never reaches the caller as an error.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
