package com.lorbebex.activitymonitor.keepscreenon;

import android.content.Context;

import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.UiTimer;

/**
 * This class is for use by those who want to keep the screen on, even after the system timeout.
 */
public class KeepScreenOnManager {
	
	/**
	 * Off by default. While it is false, setShouldCheckPeriodically does nothing and the detector
	 * never starts.
	 */
	public static Flag<Boolean> KEEP_SCREEN_ON_WHILE_STILL_USER_WATCHING = Flag.setValue(false);
	/**
	 * In milliseconds: the detector skips a relaunch within 3000 ms of the last one, giving the
	 * activity time to turn the screen on.
	 */
	private static int MIN_TIME_BETWEEN_TURING_SCREEN_ON_AGAIN = 3000;

	private final Context context;
	private final UiTimer uiTimer;

	public KeepScreenOnManager(Context context) {
		this.context = context;
		uiTimer = new UiTimer();
	}

	/**
	 * Turn on the transparent activity which will make the screen stay on. This will turn on the
	 * screen, so it is skipped while the user is on the phone.
	 * @param shouldCheckPeriodically - If this is true, we start the {@link Runnable} that will 
	 * periodically check if we need to keep the screen on. Otherwise it won't.
	 */
	public void startKeepingScreenOn(boolean shouldCheckPeriodically) {
		// Called first, so the detector's state is set even when no activity is started below.
		setShouldCheckPeriodically(shouldCheckPeriodically);
		
		DebugUtils.debugLog("WSL SCREEN_ON", "startMonitoring");
		if (!PhoneUtils.isScreenOffOrLocked(context)) {
			DebugUtils.debugLog("WSL SCREEN_ON", "Screen is already on");
		} else if (PhoneUtils.isUsingPhone(context)) {
			DebugUtils.debugLog("WSL SCREEN_ON", "Phone is in a call.");
		} else {
			//Makes sure the phone's screen stays on, even if the screen's timeout has passed.
			startKeepScreenOnActivity();
		}
	}

	/**
	 * Wall-clock time of the last launch, read by the detector.
	 */
	private long lastTimeStarted;

	private void startKeepScreenOnActivity() {
		lastTimeStarted = System.currentTimeMillis();
		KeepScreenOnActivity.startKeepScreenOnActivity(context);
	}

	/**
	 * Stop things and let the screen turn itself off.
	 */
	public void stopKeepingScreenOn() {
		DebugUtils.debugLog("WSL SCREEN_ON", "stopMonitoring");

		// Stops the detector before finishing the activity, so it can't relaunch it right
		// afterwards.
		if (uiTimer.isScheduled()) {
			uiTimer.stop();
		}
		KeepScreenOnActivity.stopKeepScreenOnActivity(context);
	}
	
	private boolean shouldCheckPeriodically;
	/**
	 * Set whether to periodically check if the screen should be turned back on. This is dangerous
	 * because it can turn the screen back on when the user is on the phone.
	 */
	public void setShouldCheckPeriodically(boolean shouldCheckPeriodically) {
		if (KEEP_SCREEN_ON_WHILE_STILL_USER_WATCHING.value()) {
			this.shouldCheckPeriodically = shouldCheckPeriodically;
			
			if (shouldCheckPeriodically && !uiTimer.isScheduled()) {
				DebugUtils.debugLog("WSL SCREEN_ON", "start Screen off detector");
				// The detector only starts here, and only when it isn't already scheduled.
				uiTimer.schedule(screenOffDetector, 1000, 1000);
			} else if (!shouldCheckPeriodically && uiTimer.isScheduled()) {
				uiTimer.stop();
			}
		}
	}
	
	private Runnable screenOffDetector = new Runnable() {

		@Override
		public void run() {
			long timeSinceLastStart = System.currentTimeMillis() - lastTimeStarted;
			// Unlike startKeepingScreenOn, there is no call check here, so this can turn the
			// screen on during a call.
			if (KeepScreenOnManager.this.shouldCheckPeriodically &&
					PhoneUtils.isScreenOffOrLocked(context)
					&& timeSinceLastStart > MIN_TIME_BETWEEN_TURING_SCREEN_ON_AGAIN) {
				DebugUtils.debugLog("WSL SCREEN_ON screenOffDetector", "turning screen on...");
				startKeepScreenOnActivity();
			}
		}
	};

}
