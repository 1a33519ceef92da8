/*
 * Persists two Google Fit setup values in the GoogleFitSettings preference file: the day the user
 * first interacted with the setup prompt, and whether Fit use is permitted. The interaction day is
 * stored as millis at the start of that day, and a missing or zero value reads back as null.
 */
package com.lorbebex.noom.google.fit;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Calendar;

public class GoogleFitConnectSettings {

    private static final String SETTINGS_FILE_NAME = "GoogleFitSettings";
    private static final String KEY_SEEN_CONNECT_SETTINGS_TIMESTAMP = "KEY_SEEN_CONNECT_SETTINGS_TIMESTAMP";
    private static final String KEY_HAS_PERMISSION_FOR_FIT = "KEY_HAS_PERMISSION_FOR_FIT";

    private final PreferenceFileHelper preferences;

    public GoogleFitConnectSettings(Context appContext) {
        this.preferences = new PreferenceFileHelper(appContext, SETTINGS_FILE_NAME);
    }

    /**
     * Writes only when nothing is stored yet, so the first interaction day is kept.
     */
    public void maybeMarkUserInteractedWithGoogleFitSetup() {
        if (!hasUserInteractedWithGoogleFitSetup()) {
            final Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
            setLastGoogleFitSetupInteraction(today);
        }
    }

    public boolean hasUserInteractedWithGoogleFitSetup() {
        return getLastGoogleFitSetupInteraction() != null;
    }

    public void setLastGoogleFitSetupInteraction(Calendar calendar) {
        // Null clears the stored day, after which hasUserInteractedWithGoogleFitSetup returns
        // false.
        if (calendar == null) {
            preferences.removeKey(KEY_SEEN_CONNECT_SETTINGS_TIMESTAMP);
        } else {
            preferences.setLong(KEY_SEEN_CONNECT_SETTINGS_TIMESTAMP, calendar.getTimeInMillis());
        }
    }

    public Long getLastGoogleFitSetupInteraction() {
        // 0 doubles as the marker for "absent", so a stored time of exactly 0 also reads back as
        // null.
        long timestamp = preferences.getLong(KEY_SEEN_CONNECT_SETTINGS_TIMESTAMP, 0L);
        return timestamp == 0L ? null : timestamp;
    }

    public void setPermissionForFit(boolean hasPermission) {
        preferences.setBoolean(KEY_HAS_PERMISSION_FOR_FIT, hasPermission);
    }

    public boolean getPermissionForFit() {
        // Defaults to false until setPermissionForFit is called.
        return preferences.getBoolean(KEY_HAS_PERMISSION_FOR_FIT, false);
    }
}
