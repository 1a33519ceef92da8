/*
 * Stores the wall-clock time of the last restore in private shared preferences and reports whether
 * it lies within 30 seconds of now.
 */
package com.solveren.android.exerciselogging.tracking.restorer;

import android.content.Context;
import android.content.SharedPreferences;

public class RestoreSettings {

	private static final String KEY_RESTORE_TIME_STAMP = "RESTORE_TIME_STAMP";
	private static String PREFERENCES_NAME = "RestoreSettings";

    /** If there has been a restore less than this time ago, the exercise
	    counts as recently restored. */ 
	private static final long MIN_TIME_SINCE_LAST_RESTORE_IN_MILLIS = 1000*30;
	
	private Context appContext;

	public RestoreSettings(Context appContext) {
		this.appContext = appContext;
	}
	
	public void saveRestoreTime() {
		SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(KEY_RESTORE_TIME_STAMP, System.currentTimeMillis());
        // commit writes synchronously, so the time is on disk before the caller goes on to load
        // the backup.
        editor.commit();
	}

	/** See doc for {@link #MIN_TIME_SINCE_LAST_RESTORE_IN_MILLIS}. */
	public boolean hasBeenRestoredRecently() {
		long previousRestoreTime = getPreferences().getLong(KEY_RESTORE_TIME_STAMP, 0);
		
		// With no stored time the default 0 makes the difference huge, so false; a restore 10000
		// ms ago gives 10000 < 30000, so true.
		return System.currentTimeMillis() - previousRestoreTime < MIN_TIME_SINCE_LAST_RESTORE_IN_MILLIS; 
	}


    protected SharedPreferences getPreferences() {
		return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

}
