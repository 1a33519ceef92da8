package com.solveren.android.exerciselogging.debug;

import android.os.Debug;

public class ProfilingUtils {

	/**
	 * This class serves to encapsulate method tracing performed during development.
	 * To profile a section of code, define a public static String, and then surround that section of code with startMethodTracing(myString) and
	 * stopMethodTracing(myString)
	 * 
	 * To enable profiling for a particular section of code, define the method shouldProfileThisTrace to return true when the query string equals the one you defined. For
	 * instance,
	 * 
	 * if (queryString.equals(APP_STARTUP_TRACE)) return true;
	 */

	public static String APP_STARTUP_TRACE = "APP_STARTUP_TRACE";
	public static String SELECT_RECORD_UNTIL_START_TRACE = "SELECT_RECORD_UNTIL_START_TRACE";
	public static String WORKOUT_START_UNTIL_PAUSE_TRACE = "WORKOUT_START_UNTIL_PAUSE_TRACE";
	public static String END_TRACKING_TRACE = "END_TRACKING_TRACE";
	public static String TRACK_RENDERING_TRACE = "TRACK_RENDERING_TRACE";

	public static void startMethodTracing(String trackingLabel) {
		if (shouldProfileThisTrace(trackingLabel)) {
			// Android names the trace file after the label.
			Debug.startMethodTracing(trackingLabel);
		}
	}

	public static void stopMethodTracing(String trackingLabel) {
		if (shouldProfileThisTrace(trackingLabel)) {
			// This takes no label and ends whatever trace is running, so start and stop must pass
			// the same label to get the same check result.
			Debug.stopMethodTracing();
		}
	}

	/**
	 * Tracing runs only for labels this returns true for; while it returns false, start and stop
	 * do nothing.
	 */
	private static boolean shouldProfileThisTrace(String queryString) {
		return false;
	}

}
