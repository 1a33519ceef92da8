package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solveren.common.utils.JsonUtils;

import java.util.Calendar;
import java.util.Set;

/**
 * Reads and writes typed values in one named SharedPreferences file. Every write is committed at
 * once, so the value is stored before the setter returns; setters answer whether it was.
 */
public class PreferenceFileHelper {
    /**
     * The file shared by settings that are not tied to one feature.
     */
    private static final String GLOBAL_PREFERENCE_FILE_NAME = "GlobalPreference";

    private final SharedPreferences preferences;

    public PreferenceFileHelper(Context context, String preferenceFileName) {
        preferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
    }

    public static PreferenceFileHelper getGlobalPreferenceHelper(Context context) {
        return new PreferenceFileHelper(context, GLOBAL_PREFERENCE_FILE_NAME);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    public boolean removeKey(String key) {
        return preferences.edit().remove(key).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean setBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean setInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean setLong(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean setFloat(String key, float value) {
        return preferences.edit().putFloat(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public boolean setString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    public boolean setStringSet(String key, Set<String> value) {
        return preferences.edit().putStringSet(key, value).commit();
    }

    /**
     * Calendars are kept as milliseconds since the epoch, so the time zone of the stored calendar
     * is not kept: the result is in the device's default zone.
     */
    public Calendar getCalendar(String key, Calendar defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(preferences.getLong(key, 0));
        return calendar;
    }

    /**
     * A null calendar removes the key.
     */
    public boolean setCalendar(String key, Calendar calendar) {
        if (calendar == null) {
            return removeKey(key);
        } else {
            return setLong(key, calendar.getTimeInMillis());
        }
    }

    /**
     * Returns null when nothing is stored or the stored JSON does not parse.
     */
    public <T> T getJson(String key, Class<T> objectClass) {
        String json = preferences.getString(key, null);
        return json == null ? null : JsonUtils.fromJsonNoRethrow(json, objectClass);
    }

    public boolean setJson(String key, Object object) {
        return setString(key, object == null ? null : JsonUtils.toJsonNoRethrow(object));
    }
}
