/*
 * Turns each resource id into its key string through the application context and hands typed reads
 * and writes to a PreferenceFileHelper on the named file, so each write is committed before its
 * setter returns. The helper registers itself with SharedPreferences when its first listener
 * arrives and unregisters when the last one leaves. Changes come back as key strings and are
 * mapped to resource ids through the map that addSetting fills, so a setting must be added before
 * its changes are reported; reads and writes work without it.
 */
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
    private final PreferenceFileHelper helper;
    private final Map<String, Integer> keyResIdsByKey = new HashMap<String, Integer>();
    /**
     * Copy-on-write, so the loop in onSharedPreferenceChanged runs over a snapshot and a listener
     * may add or remove listeners from inside its callback.
     */
    private final CopyOnWriteArrayList<OnSettingChangedListener> listeners =
            new CopyOnWriteArrayList<OnSettingChangedListener>();

    public SettingsHelper(Context context, String preferenceFileName) {
        // The application context is kept when there is one, so the helper does not hold on to an
        // activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = new PreferenceFileHelper(appContext, preferenceFileName);
    }

    public void addSetting(int keyResId) {
        keyResIdsByKey.put(getKey(keyResId), keyResId);
    }

    public boolean hasSetting(int keyResId) {
        return helper.hasKey(getKey(keyResId));
    }

    public boolean getBoolean(int keyResId, boolean defaultValue) {
        return helper.getBoolean(getKey(keyResId), defaultValue);
    }

    public void setBoolean(int keyResId, boolean value) {
        helper.setBoolean(getKey(keyResId), value);
    }

    public int getInt(int keyResId, int defaultValue) {
        return helper.getInt(getKey(keyResId), defaultValue);
    }

    public void setInt(int keyResId, int value) {
        helper.setInt(getKey(keyResId), value);
    }

    public long getLong(int keyResId, long defaultValue) {
        return helper.getLong(getKey(keyResId), defaultValue);
    }

    public void setLong(int keyResId, long value) {
        helper.setLong(getKey(keyResId), value);
    }

    public float getFloat(int keyResId, float defaultValue) {
        return helper.getFloat(getKey(keyResId), defaultValue);
    }

    public void setFloat(int keyResId, float value) {
        helper.setFloat(getKey(keyResId), value);
    }

    /**
     * The helper listens to its file while it has at least one listener. SharedPreferences keeps
     * its listeners weakly, so the owner must keep this helper reachable meanwhile.
     */
    public void addOnSettingChangedListener(OnSettingChangedListener listener) {
        // addIfAbsent refuses a listener already present, so it is notified once, and the helper
        // registers only on the step from zero listeners to one.
        if (listeners.addIfAbsent(listener) && listeners.size() == 1) {
            helper.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void removeOnSettingChangedListener(OnSettingChangedListener listener) {
        // Removing a listener that was never added changes nothing and does not unregister.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            helper.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys never passed to addSetting map to null and are ignored.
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
