package com.lorbebex.calorific.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.solveren.android.common.replication.ReplicationSettings;

public class CalorificSettings {

	/**
	 * Values are stored under this file name, so renaming it leaves earlier settings unreadable.
	 */
	public static final String SETTINGS_FILE_NAME = "CalorificSettings";

    private static final String KEY_CALORIFIC_WAKEUP_HOUR = "key_calorific_wakeup_hour";

	private static final String KEY_FIRST_TIME_SKIP_MEAL = "key_first_time_skip_meal";
	
	/**
	 * Stored values are only ever read by migrateReplicationSettings. The key strings must stay as
	 * they are to find them.
	 */
	private static final String KEY_CALORIFIC_SERVER_GENERATION = "key_replication_server_generation";
	private static final String KEY_CALORIFIC_GENERATION = "key_replication_generation";

	private final Context appContext;
	
	public CalorificSettings(Context appContext) {
		this.appContext = appContext;
	}
	
    public SharedPreferences getCalorificPreferences() {
        return appContext.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
	 * Sets the wakeup hour on a 24 hour clock. 
	 * @param hourOfDay 0 is midnight, 23 is 11pm.
	 */
	public void setWakeupHour(int hourOfDay){
		// hourOfDay is not range-checked and is stored exactly as given.
		SharedPreferences prefs = getCalorificPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_CALORIFIC_WAKEUP_HOUR, hourOfDay);
        // commit writes synchronously and blocks the calling thread; its success result is
        // ignored.
        edit.commit();
	}
	
	/**
	 * Gets the wakeup hour on a 24 hour clock.
	 * 8 is the default value.
	 */
	public int getWakeupHour(){
		SharedPreferences prefs = getCalorificPreferences();
		// When nothing has been stored, 8 is returned.
		int defaultHourOfDay = 8;
        return prefs.getInt(KEY_CALORIFIC_WAKEUP_HOUR,defaultHourOfDay);
	}
	
	/**
	 * This value is true iff we have not logged the skipping of a meal before.
	 */
	public boolean getFirstTimeSkippingMeal(){
		SharedPreferences prefs = getCalorificPreferences();
		// Defaults to true, so a fresh install counts as the first skip.
		boolean defaultValue = true;
        return prefs.getBoolean(KEY_FIRST_TIME_SKIP_MEAL,defaultValue);
	}
	
	/**
	 * Sets the value for first time skipping a meal.
	 * Should be true iff we have not yet had the opportunity to record this event.
	 * @param val
	 */
	public void setFirstTimeSkippingMeal(boolean val){
		SharedPreferences prefs = getCalorificPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_FIRST_TIME_SKIP_MEAL, val);
        edit.commit();
	}

	/**
	 * The key string is the same as the constant's own name.
	 */
	private static final String KEY_SEEN_DOWNLOAD_OVER_CELLULAR_DIALOG = "KEY_SEEN_DOWNLOAD_OVER_CELLULAR_DIALOG";
	/**
	 * Indicates whether the user ever saw the download over cellular dialog
	 */
	public boolean getSeenDownloadOverCellularDialog(){
		SharedPreferences prefs = getCalorificPreferences();
		boolean defaultValue = false;
		return prefs.getBoolean(KEY_SEEN_DOWNLOAD_OVER_CELLULAR_DIALOG, defaultValue);
	}
	
	/**
	 * Sets whether the download over cellular dialog was seen
	 * @param value
	 */
	public void setSeenDownloadOverCellularDialog(boolean value){
		SharedPreferences prefs = getCalorificPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_SEEN_DOWNLOAD_OVER_CELLULAR_DIALOG, value);
        edit.commit();
	}
	
	/**
	 * Copies the replication generations stored in the calorific settings file into the
	 * given replication settings.
	 * 
	 * @param replicationSettings The new replication settings.
	 */
	public void migrateReplicationSettings(ReplicationSettings replicationSettings) {
		SharedPreferences prefs = getCalorificPreferences();
		// A missing key gives 0 for that generation.
		int oldGen = prefs.getInt(KEY_CALORIFIC_GENERATION, 0);
		int oldServerGen = prefs.getInt(KEY_CALORIFIC_SERVER_GENERATION, 0);
		// The old values are not removed from this file, so calling again copies the same numbers
		// again.
		replicationSettings.setReplicationGeneration(oldGen);
		replicationSettings.setLastServerGeneration(oldServerGen);
	}
}
