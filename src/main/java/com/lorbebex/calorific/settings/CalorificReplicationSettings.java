package com.lorbebex.calorific.settings;

import android.content.Context;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Calendar;

/**
 * This is a level of indirection for access to specific settings needed by the
 * replication engine.
 */
public class CalorificReplicationSettings {

    private final static String KEY_REPLICATION_LAST_DOWNLOAD_TIMESTAMP = "key_replication_last_download_timestamp";

    private final PreferenceFileHelper helper;
    
    public CalorificReplicationSettings(Context context) {
        // Uses the application-wide preferences file, not the CalorificSettings file.
        helper = new PreferenceFileHelper(context, ApplicationPreferences.getApplicationPrefsName());
    }

    /** Sets the last time we were synced to the current time */
    public void updateLastDownloadTimestamp() {
        // Stores the current local time, not the time the download started.
        helper.setCalendar(KEY_REPLICATION_LAST_DOWNLOAD_TIMESTAMP, Calendar.getInstance());
    }

    public void clearLastDownloadTimestamp() {
        helper.removeKey(KEY_REPLICATION_LAST_DOWNLOAD_TIMESTAMP);
    }

    public Calendar getLastDownloadTimestamp() {
        // Null means no download was recorded, or the value was cleared.
        return helper.getCalendar(KEY_REPLICATION_LAST_DOWNLOAD_TIMESTAMP, null);
    }

}
