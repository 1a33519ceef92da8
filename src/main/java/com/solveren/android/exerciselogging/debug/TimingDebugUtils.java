/*
 * Logs the message followed by the milliseconds elapsed since the start time recorded in a static
 * field of the application class.
 */
package com.solveren.android.exerciselogging.debug;

import com.lorbebex.CardioTrainer.CardioTrainerApplication;
import com.lorbebex.common.android.utils.DebugUtils;

public class TimingDebugUtils {
	
	public static void debugLogElapsedTimeSinceStart(String tag, String message) {
		long timeDiffInMillis = System.currentTimeMillis() - CardioTrainerApplication.appStartTime;
		
		DebugUtils.debugLog(tag, message + " " + timeDiffInMillis);	
	}

}
