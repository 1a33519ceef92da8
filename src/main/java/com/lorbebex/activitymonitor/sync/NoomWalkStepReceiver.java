/*
 * Reuses the base receiver's onReceive. Its static helper broadcasts a step count on this class's
 * action only when the running app fails the walk-package check in SyncUtils.
 */
package com.lorbebex.activitymonitor.sync;

import android.content.Context;

public class NoomWalkStepReceiver extends StepBroadcastReceiver {
    private static final String INTENT_ACTION = "com.lorbebex.activitymonitor.sync.NoomWalkStepReceiver";

    /**
     * Update Noom Walk
     */
    public static void updateStepCountInWalk(Context appContext, int newStepCount) {
        if (!SyncUtils.isNoomWalk(appContext)) {
        	sendNewStep(appContext, newStepCount, INTENT_ACTION);
        }
    }
}
