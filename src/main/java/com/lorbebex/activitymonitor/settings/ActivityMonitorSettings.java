/*
 * Stores and reads the pedometer's user settings and bookkeeping values in one named preferences
 * file through a SettingsHelper. The constructor registers every key that the getters and setters
 * use. Each getter supplies its own default for when nothing has been stored yet. Listeners added
 * here are passed straight to the same helper, so they see changes to any of these keys.
 */
package com.lorbebex.activitymonitor.settings;

import android.content.Context;

import com.solveren.android.pedometer.R;
import com.lorbebex.common.android.utils.SettingsHelper;

public class ActivityMonitorSettings {
    private final String PREFERENCES_FILE_NAME = "GlobalPreference";

    private final Context appContext;
    private final SettingsHelper settings;

    /**
     * Defaults used by the getters when a key has no stored value.
     */
    private static final float DEFAULT_STRIDE_LENGTH_IN_METERS = 0.75f;
    private static final int DEFAULT_WEIGHT_IN_KG = 80;
    /**
     * The minimum and maximum are public; the stride setter below does not check them.
     */
    public static final float MINIMUM_STRIDE_LENGTH_IN_METERS = 0.30f;
    public static final float MAXIMUM_STRIDE_LENGTH_IN_METERS = 1.50f;
    
    private static final int DEFAULT_ACTIVITY_GOAL = 2000;

    public ActivityMonitorSettings(Context appContext) {
        this.appContext = appContext;
        settings = new SettingsHelper(appContext, PREFERENCES_FILE_NAME);

        // Registers all thirteen keys used below; each getter and setter uses one of these keys.
        settings.addSetting(R.string.key_activity_monitor_active);
        settings.addSetting(R.string.key_show_notification);
        settings.addSetting(R.string.key_use_imperial_units);
        settings.addSetting(R.string.key_weight_in_kg);
        settings.addSetting(R.string.key_stride_length_in_meters);
        settings.addSetting(R.string.key_activity_goal);
        settings.addSetting(R.string.key_periodic_alarm_timestamp);
        settings.addSetting(R.string.key_accelerometer_works_with_screen_off);
        settings.addSetting(R.string.key_proximity_started_transparent_activity_time_stamp);
        settings.addSetting(R.string.key_time_of_last_send_event);
        settings.addSetting(R.string.key_target_steps);
        settings.addSetting(R.string.key_record_steps);
        settings.addSetting(R.string.key_record_steps_notification);
    }

    /**
     * Reports true only when the stored flag is true and the target is positive. The flag defaults
     * to true and the target defaults to 2000, so an untouched install reports true. With the flag
     * true but the target set to 0, it reports false.
     */
    public boolean getIsActivityMonitorActive() {
        return settings.getBoolean(R.string.key_activity_monitor_active, 
                true) &&
                (getTargetSteps() > 0);
    }

    public void setIsActivityMonitorActive(boolean active) {
        settings.setBoolean(R.string.key_activity_monitor_active, active);
    }
    
    /**
     * Uses the same default as getActivityGoal but a separate key, so the two values can differ
     * once either is set.
     */
    public int getTargetSteps() {
    	return settings.getInt(R.string.key_target_steps, 
                DEFAULT_ACTIVITY_GOAL);
    }
    
    public void setTargetSteps(int targetSteps) {
    	settings.setInt(R.string.key_target_steps, targetSteps);
    }

    public boolean getShowNotifications() {
        return settings.getBoolean(R.string.key_show_notification, true);
    }

    public void setShowNotifications(boolean showNotifications) {
        settings.setBoolean(R.string.key_show_notification, showNotifications);
    }

    public boolean getUseImperialUnits() {
        return settings.getBoolean(R.string.key_use_imperial_units, true);
    }

    public void setUseImperialUnits(boolean useImperialUnits) {
        settings.setBoolean(R.string.key_use_imperial_units, useImperialUnits);
    }

    /**
     * The int default of 80 is widened to 80.0f.
     */
    public float getWeightInKg() {
        return settings.getFloat(R.string.key_weight_in_kg, 
                DEFAULT_WEIGHT_IN_KG);
    }

    public void setWeightInKg(float weightInKg) {
        settings.setFloat(R.string.key_weight_in_kg, weightInKg);
    }

    /**
     * The value is stored as a float and widened to double on read, so a set value of 0.7 comes
     * back as the nearest float, not exactly 0.7.
     */
    public double getStrideLengthInMeters() {
    	return settings.getFloat(R.string.key_stride_length_in_meters, 
    			DEFAULT_STRIDE_LENGTH_IN_METERS);
    }

    public void setStrideLengthInMeters(double strideLengthInMeters) {
    	settings.setFloat(R.string.key_stride_length_in_meters, (float) strideLengthInMeters);
    }

    public int getActivityGoal() {
        return settings.getInt(R.string.key_activity_goal, 
                DEFAULT_ACTIVITY_GOAL);
    }

    public void setActivityGoal(int steps) {
        settings.setInt(R.string.key_activity_goal, steps);
    }

    /**
     * This and the other timestamp getters return 0 when the key has never been written.
     */
    public long getPeriodicAlarmTimestamp() {
        return settings.getLong(R.string.key_periodic_alarm_timestamp, 0); 
    }

    public void setPeriodicAlarmTimestamp(long timestamp) {
        settings.setLong(R.string.key_periodic_alarm_timestamp, timestamp);
    }
    
    public void addOnSettingChangedListener(SettingsHelper.OnSettingChangedListener listener) {
        settings.addOnSettingChangedListener(listener);
    }
    
    public void removeOnSettingChangedListener(SettingsHelper.OnSettingChangedListener listener) {
        settings.removeOnSettingChangedListener(listener);
    }
    
    public void setAccelerometerWorksWithScreenOff(boolean worksWithScreenOff) {
        settings.setBoolean(R.string.key_accelerometer_works_with_screen_off, worksWithScreenOff);
    }
    
    public boolean getAccelerometerWorksWithScreenOff() {
        // Defaults to true, so it reads true even before any test has stored a result.
        return settings.getBoolean(R.string.key_accelerometer_works_with_screen_off, true);
    }
    
    /**
     * True once any value has been stored under the key, whether true or false. This tells an
     * untested device apart from the true default of the getter above.
     */
    public boolean hasAccelerometerBeenTested() {
        return settings.hasSetting(R.string.key_accelerometer_works_with_screen_off);
    }
    
    public long getProximityStartedTransparentActivityTimestamp() {
        return settings.getLong(R.string.key_proximity_started_transparent_activity_time_stamp, 0);
    }
    
    public void setProximityStartedTransparentActivityTimestamp(long timestamp) {
        settings.setLong(R.string.key_proximity_started_transparent_activity_time_stamp, timestamp);
    }
    
    public long getTimeOfLastSendEvent() {
        return settings.getLong(R.string.key_time_of_last_send_event, 0);
    }
    
    public void setTimeOfLastSendEvent(long timestamp) {
        settings.setLong(R.string.key_time_of_last_send_event, timestamp);
    }
    
    /**
     * Defaults to 0 until a record is stored.
     */
    public int getRecordStepsForDay() {
    	return settings.getInt(R.string.key_record_steps, 0);
    }
    
    public void setRecordStepsForDay(int steps) {
    	settings.setInt(R.string.key_record_steps, steps);
    }

    /**
     * Defaults to false. The stored value stays until it is set again.
     */
    public boolean getHasAlreadyReceivedRecordNotificationToday() {
        return settings.getBoolean(R.string.key_record_steps_notification, false);
    }

    public void setHasAlreadyReceivedRecordNotificationToday(boolean receivedNotification) {
        settings.setBoolean(R.string.key_record_steps_notification, receivedNotification);
    }
}
