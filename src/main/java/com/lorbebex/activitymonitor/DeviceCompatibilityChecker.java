/*
 * Works out whether the accelerometer keeps reporting while the screen is off. onStart stamps the
 * time. onStop, if it is called within ten seconds of that stamp, saves true in the settings when
 * more than one step event arrived, and false otherwise.
 */
package com.lorbebex.activitymonitor;

import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

public class DeviceCompatibilityChecker {

	private ActivityMonitorSettings settings;
	private long compatibilityRunTimestamp;
	private DebugOutputHelper debugOutputHelper;

	public DeviceCompatibilityChecker(ActivityMonitorSettings settings,
			DebugOutputHelper debugOutputHelper) {
		this.settings = settings;
		this.debugOutputHelper = debugOutputHelper;
	}

	public void onStart() {
		compatibilityRunTimestamp = System.currentTimeMillis();
	}

	public void onStop(int stepAccelerationEventsDuringThisActivation) {

		// Runs of 10 s or longer leave the stored setting untouched.
		if (System.currentTimeMillis() - compatibilityRunTimestamp < 10000L) {
			boolean doesWorkWithScreenOff = stepAccelerationEventsDuringThisActivation > 1;
			debugOutputHelper
					.print("Does accelerometer work? : "
							+ Boolean.toString(doesWorkWithScreenOff), "1",
							true);
			settings.setAccelerometerWorksWithScreenOff(doesWorkWithScreenOff);
		}
	}

}
