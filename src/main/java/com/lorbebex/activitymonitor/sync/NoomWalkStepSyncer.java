/*
 * The mirror of NoomWalkStepReceiver: it broadcasts a step count on its own action only when the
 * running app passes the walk-package check in SyncUtils. The inner call goes to the base class's
 * three-argument static sendNewStep, not back to this method.
 */
package com.lorbebex.activitymonitor.sync;

import android.content.Context;

public class NoomWalkStepSyncer extends StepBroadcastReceiver {
    private static final String INTENT_ACTION = "com.lorbebex.activitymonitor.sync.NoomWalkStepSyncer";

    /**
     * Send new step to Noom
     */
    public static void sendNewStep(Context appContext, int newStepCount) {
    	if (SyncUtils.isNoomWalk(appContext)) {
    		sendNewStep(appContext, newStepCount, INTENT_ACTION);
    	}
    }
}
