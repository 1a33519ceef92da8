package com.solveren.android.exerciselogging.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.resources.R;

import java.util.Locale;

/**
 * The user's exercise tracking settings, in the application preferences file that the preference
 * screens edit. Keys named by string resources are the keys of those screens.
 */
public class UserSettings {

    public enum TrackDisplayMode {
        DISPLAY_TRACK_ON_MAP,
        DISPLAY_TRACK_ON_GRID
    }

    public static final ExerciseType DEFAULT_EXERCISE_TYPE = ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE;

    /**
     * Stride length in meters, a float, edited by the location tracking screen.
     */
    public static final String KEY_STRIDE_LENGTH = "key_stride_length";
    public static final float DEFAULT_STRIDE_LENGTH_IN_METERS = 0.75f;

    private static final String KEY_EXERCISE_TYPE = "key_exercise_type";
    private static final String KEY_IMPERIAL_UNITS = "key_imperial_units";
    private static final String KEY_WEIGHT_UNIT = "key_weight_unit";
    private static final String KEY_DISPLAY_PACE = "key_display_pace";
    private static final String KEY_DISPLAY_DMS = "key_display_dms";
    private static final String KEY_MAP_MODE_SATELLITE = "key_map_mode_satellite";
    private static final String KEY_NOTIFICATION_VOLUME = "key_notification_volume";

    /**
     * Percent of the voice stream's maximum.
     */
    private static final int DEFAULT_NOTIFICATION_VOLUME = 100;

    private final Context appContext;
    private final SharedPreferences preferences;

    public UserSettings(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = ApplicationPreferences.getApplicationPrefs(appContext);
    }

    /**
     * The exercise type stored under the key; DEFAULT_EXERCISE_TYPE when there is none.
     */
    public static ExerciseType getExerciseTypeFromPreference(SharedPreferences preferences, String key) {
        String stringRepresentation = preferences != null ? preferences.getString(key, null) : null;
        return ExerciseTypeDatabase.getExerciseTypeFromString(stringRepresentation);
    }

    public static ExerciseType getExerciseType(Context context) {
        return new UserSettings(context).getExerciseType();
    }

    public ExerciseType getExerciseType() {
        return getExerciseTypeFromPreference(preferences, KEY_EXERCISE_TYPE);
    }

    public void setExerciseType(ExerciseType exerciseType) {
        preferences.edit().putString(KEY_EXERCISE_TYPE, exerciseType.getStringRepresentation()).commit();
    }

    /**
     * Until the user chooses, units follow the device's country: imperial in the United States,
     * Liberia and Myanmar.
     */
    public boolean isDisplayingImperialUnits() {
        return preferences.getBoolean(KEY_IMPERIAL_UNITS, isImperialCountry(Locale.getDefault().getCountry()));
    }

    private static boolean isImperialCountry(String country) {
        return "US".equals(country) || "LR".equals(country) || "MM".equals(country);
    }

    public void setIsDisplayingImperialUnits(boolean isDisplayingImperialUnits) {
        preferences.edit().putBoolean(KEY_IMPERIAL_UNITS, isDisplayingImperialUnits).commit();
    }

    /**
     * Miles for imperial units, kilometers otherwise.
     */
    public DistanceConversionUtils.UnitType getDisplayedDistanceUnit() {
        return isDisplayingImperialUnits() ? DistanceConversionUtils.UnitType.MILE : DistanceConversionUtils.UnitType.KILOMETER;
    }

    /**
     * Until the user chooses, pounds with imperial units and kilograms otherwise.
     */
    public WeightConversionUtils.UnitType weightUnit() {
        String unitName = preferences.getString(KEY_WEIGHT_UNIT, null);
        if (unitName != null) {
            try {
                return WeightConversionUtils.UnitType.valueOf(unitName);
            } catch (IllegalArgumentException e) {
                // An unknown stored name falls back to the default below.
            }
        }
        return isDisplayingImperialUnits() ? WeightConversionUtils.UnitType.POUNDS : WeightConversionUtils.UnitType.KILOGRAMS;
    }

    public void setWeightUnit(WeightConversionUtils.UnitType unitType) {
        preferences.edit().putString(KEY_WEIGHT_UNIT, unitType.name()).commit();
    }

    /**
     * Pace (time per distance) rather than speed.
     */
    public boolean isDisplayingPace() {
        return preferences.getBoolean(KEY_DISPLAY_PACE, false);
    }

    /**
     * Positions in degrees, minutes and seconds rather than decimal degrees.
     */
    public boolean isDisplayingDms() {
        return preferences.getBoolean(KEY_DISPLAY_DMS, false);
    }

    /**
     * True for the satellite view of the map.
     */
    public boolean getMapMode() {
        return preferences.getBoolean(KEY_MAP_MODE_SATELLITE, false);
    }

    public void setMapMode(boolean satellite) {
        preferences.edit().putBoolean(KEY_MAP_MODE_SATELLITE, satellite).commit();
    }

    /**
     * Percent, 0 to 100.
     */
    public int getNotificationVolume() {
        return preferences.getInt(KEY_NOTIFICATION_VOLUME, DEFAULT_NOTIFICATION_VOLUME);
    }

    public boolean isVoiceOutputEnabled() {
        return preferences.getBoolean(appContext.getString(R.string.key_voice_output_enabled), false);
    }

    public boolean isAutoUploadEnabled() {
        return preferences.getBoolean(appContext.getString(R.string.key_auto_send_tracks), true);
    }

    public void setAutoUploadEnabled(boolean enabled) {
        preferences.edit().putBoolean(appContext.getString(R.string.key_auto_send_tracks), enabled).commit();
    }

    /**
     * In meters.
     */
    public float getStrideLength() {
        return preferences.getFloat(KEY_STRIDE_LENGTH, DEFAULT_STRIDE_LENGTH_IN_METERS);
    }

    /**
     * 0 when autopause is off.
     */
    public int getAutopauseIntervalInSeconds() {
        return getIntFromStringPreference(R.string.key_autopause_interval, 0);
    }

    /**
     * 0 when autostart is off.
     */
    public int getAutostartCountdownInSeconds() {
        return getIntFromStringPreference(R.string.key_autostart_countdown, 0);
    }

    public boolean isAutoStartEnabled() {
        return getAutostartCountdownInSeconds() > 0;
    }

    public int getTimeBetweenLocationUpdatesInMilliSeconds() {
        return getIntFromStringPreference(R.string.key_time_between_location_updates_millisecs, 0);
    }

    /**
     * List preferences keep their values as strings. A value that is not a number gives the
     * default.
     */
    private int getIntFromStringPreference(int keyResId, int defaultValue) {
        String value = preferences.getString(appContext.getString(keyResId), null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
