package com.solveren.android.exerciselogging.utils;

import android.os.SystemClock;

/**
 * Provides a UTC-like time based on the realtime elapsed since boot, so it is not affected by changes of the device clock after construction.
 * It should be used for observing real time differences between events.
 */
public class MonotonicTimer {

	private long utcTimeAtSystemBoot;

	public MonotonicTimer() {

		// elapsedRealtime() counts from system boot, so the UTC time of the boot is the fixed offset to add to it.
		long realtimeSinceBoot = SystemClock.elapsedRealtime();
		long utcTime = System.currentTimeMillis();
		// This offset is taken once. Later changes to the device clock shift currentTimeMillis but
		// leave getTime unaffected.
		utcTimeAtSystemBoot = utcTime - realtimeSinceBoot;
	}

	public long getTime() {
		// elapsedRealtime keeps counting during deep sleep, so the differences include time the
		// device spent asleep.
		return utcTimeAtSystemBoot + SystemClock.elapsedRealtime();
	}

}
