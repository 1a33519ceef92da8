/*
 * Moves step counts between apps by broadcast. sendNewStep puts a count under a fixed extra key
 * into an intent for a given action. onReceive reads that key from any intent delivered to it and
 * hands the count to the ActivityMonitorController singleton.
 */
package com.lorbebex.activitymonitor.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.common.android.utils.DebugUtils;

public class StepBroadcastReceiver extends BroadcastReceiver {
	private static final String INTENT_KEY = "NEW_STEP_COUNT_EXTRA";

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Intents without the extra are ignored.
	    if (intent.hasExtra(INTENT_KEY)) {
	        // The default of -1 is only returned if the extra exists but is not an int.
	        final int newStepCount = intent.getIntExtra(INTENT_KEY, -1);
	        DebugUtils.debugLog("StepBroadcastReceiver", "newStepCount=" + String.valueOf(newStepCount) + " using key " + INTENT_KEY);
	        ActivityMonitorController.getInstance(context).manuallyUpdateStepCount(newStepCount);
	    }
	}

	/**
	 * Send new step to pedometer that works by intent
	 */
	public static void sendNewStep(Context context, int newStepCount, String action) {
	    DebugUtils.debugLog("StepBroadcastReceiver", "send newStepCount=" + String.valueOf(newStepCount)+ " using key " + INTENT_KEY);
		
	    // The intent names no component, so every receiver registered for this action gets it.
	    Intent intent = new Intent(action);
	    intent.putExtra(INTENT_KEY, newStepCount);
	    context.sendBroadcast(intent);
	}
}
