package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings in one SharedPreferences file whose keys are string resources. Each key is registered
 * with addSetting before use; listeners hear about changes to registered keys only.
 */
public class SettingsHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface OnSettingChangedListener {
        void onSettingChanged(SettingsHelper settingsHelper, String key, int keyResId);
    }

    private final Context appContext;
    private final SharedPreferences preferences;
    private final Map<String, Integer> keyResIdsByKey = new HashMap<String, Integer>();
    private final CopyOnWriteArrayList<OnSettingChangedListener> listeners =
            new CopyOnWriteArrayList<OnSettingChangedListener>();

    public SettingsHelper(Context context, String preferenceFileName) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
    }

    public void addSetting(int keyResId) {
        keyResIdsByKey.put(getKey(keyResId), keyResId);
    }

    public boolean hasSetting(int keyResId) {
        return preferences.contains(getKey(keyResId));
    }

    public boolean getBoolean(int keyResId, boolean defaultValue) {
        return preferences.getBoolean(getKey(keyResId), defaultValue);
    }

    public void setBoolean(int keyResId, boolean value) {
        preferences.edit().putBoolean(getKey(keyResId), value).commit();
    }

    public int getInt(int keyResId, int defaultValue) {
        return preferences.getInt(getKey(keyResId), defaultValue);
    }

    public void setInt(int keyResId, int value) {
        preferences.edit().putInt(getKey(keyResId), value).commit();
    }

    public long getLong(int keyResId, long defaultValue) {
        return preferences.getLong(getKey(keyResId), defaultValue);
    }

    public void setLong(int keyResId, long value) {
        preferences.edit().putLong(getKey(keyResId), value).commit();
    }

    public float getFloat(int keyResId, float defaultValue) {
        return preferences.getFloat(getKey(keyResId), defaultValue);
    }

    public void setFloat(int keyResId, float value) {
        preferences.edit().putFloat(getKey(keyResId), value).commit();
    }

    /**
     * The helper listens to its file while it has at least one listener. SharedPreferences keeps
     * its listeners weakly, so the owner must keep this helper reachable meanwhile.
     */
    public void addOnSettingChangedListener(OnSettingChangedListener listener) {
        if (listeners.addIfAbsent(listener) && listeners.size() == 1) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void removeOnSettingChangedListener(OnSettingChangedListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Integer keyResId = keyResIdsByKey.get(key);
        if (keyResId == null) {
            return;
        }
        for (OnSettingChangedListener listener : listeners) {
            listener.onSettingChanged(this, key, keyResId);
        }
    }

    private String getKey(int keyResId) {
        return appContext.getString(keyResId);
    }
}
