/*
 * Holds compiled-in default settings for build type, app version, fake-data debugging, profiling
 * and feature toggles.
 */
package com.lorbebex.CardioTrainer;

/**
 * VERSION is a plain static and not a constant. At startup VersionUtils overwrites it with the
 * manifest versionName when the package lookup succeeds.
 */
public class DefaultConfigurationFlags {
	
	// ########## Defaults for build detection ##########
	
	public static final boolean IS_RELEASE_BINARY = true;
	
	// ########## Defaults for version number ##########
	
	public static String VERSION = "3.6.5";

    // ########## Defaults for debugging ##########

    public static final int FAKE_DATA_PERIOD_TIME = 1000; // In milliseconds.
    public static final boolean USE_RANDOM_ACCURACY_FOR_FAKE_DATA = false;
    public static final String FAKE_LOCATION_FILE_NAME = "CentralParkIntermittentGps.csv";
    public static final long INITIAL_DELAY_BEFORE_FAKE_GPS_POINTS_ARE_SENT = 0; // In milliseconds.

    public static final boolean FAKE_VERY_SLOW_TRACKS_DURING_UPLOAD = false;
    public static final boolean IS_DEBUG_GPS_LOG_FILE_ENABLED = false;

    public static final boolean USE_FAKE_LAST_KNOWN_LOCATION = false;

    public static final boolean USE_NETWORK_DATA_FOR_TRACKING = false;

    public static final boolean DEBUG_PROFILING_ENABLED = false;
    public static final String DEBUG_PROFILING_TRACE_NAME = "";
    
    public static final boolean DEBUG_TRACK_RENDERING_ENABLED = false;

    public static final boolean USE_FIXED_ACCESS_CODE = false;
    public static final String FIXED_ACCESS_CODE = "00000000";

	// ########## Other defaults ##########
	
	public static final boolean SET_ALL_TRACKS_TO_UNSYNCHRONIZED_ON_RESTART  = false;

    /**
     * Unlike the constants above, these four booleans are not final, so code can reassign them at
     * run time.
     */
    public static boolean DEBUG_USER = false;
    public static boolean IS_NOOM_EMPLOYEE = false;

    public static boolean ENABLE_MENU_COPY_TO_SDCARD = false;
    public static boolean ENABLE_MENU_FILTER_HISTORY = false;
}
