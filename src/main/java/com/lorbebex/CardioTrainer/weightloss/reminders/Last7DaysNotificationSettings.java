/*
 * Stores the 7-day summary flags in the application SharedPreferences. These are whether the
 * summary is enabled, under a key read from a string resource, and whether a dialog was already
 * shown from the start screen or from a notification. Every read defaults to false and every write
 * commits at once.
 */
package com.lorbebex.CardioTrainer.weightloss.reminders;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class Last7DaysNotificationSettings {

	private Context appContext = null;

	public static final String KEY_WAS_SHOW_FROM_START_SCREEN = "KEY_WAS_SHOW_FROM_START_SCREEN";

	public static final String KEY_WAS_SHOWN_FROM_NOTIFICATION = "KEY_WAS_SHOWN_FROM_NOTIFICATION";

	public Last7DaysNotificationSettings(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * Returns the caller's default when no preferences object is available.
	 */
	private boolean getBooleanPreference(String key, boolean defaultValue) {
		SharedPreferences sharedPrefs = getApplicationPreferences();
		if (sharedPrefs != null) {
			return sharedPrefs.getBoolean(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	public boolean wasDialogShownFromStartScreen() {
		return getBooleanPreference(KEY_WAS_SHOW_FROM_START_SCREEN, false);
	}

	public void setDialogWasShownFromStartScreen(boolean wasShown) {
        setBooleanPreference(KEY_WAS_SHOW_FROM_START_SCREEN, wasShown);
	}

	public boolean wasDialogShownFromNotification() {
		return getBooleanPreference(KEY_WAS_SHOWN_FROM_NOTIFICATION, false);
	}

	public void setDialogShownFromNotification(boolean wasShown) {
        setBooleanPreference(KEY_WAS_SHOWN_FROM_NOTIFICATION, wasShown);
	}

	public boolean getIs7DaySummaryEnabled() {
		return getBooleanPreference(appContext.getString(R.string.key_is_7_day_summary_enabled), false);
	}

	public void setIs7DaySummaryEnabled(boolean enabled) {
		setBooleanPreference(appContext.getString(R.string.key_is_7_day_summary_enabled), enabled);
	}

    /**
     * Writes only when the key is absent, so an existing user choice is kept and a first run
     * stores an explicit false.
     */
    public void disable7DaySummaryByDefaultIfNeverSet() {
        String key = appContext.getString(R.string.key_is_7_day_summary_enabled);
        SharedPreferences prefs = getApplicationPreferences();
        if (!prefs.contains(key)) {
            setBooleanPreference(key, false);
        }
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    private void setBooleanPreference(String key, boolean value) {
        SharedPreferences.Editor editor = getApplicationPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Protected so a subclass can supply a different preferences object.
     */
    protected SharedPreferences getApplicationPreferences() {
        return ApplicationPreferences.getApplicationPrefs(appContext);
    }


}
