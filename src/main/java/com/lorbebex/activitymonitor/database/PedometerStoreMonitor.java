/*
 * Holds one process-wide PedometerStoreListener that is told when a daily summary is added or
 * updated.
 */
package com.lorbebex.activitymonitor.database;

import com.lorbebex.activitymonitor.ActivityDaySummary;

public class PedometerStoreMonitor {
	
	public static class PedometerStoreListener {
			/**
			 * Invoked when a summary is added or updated.
			 */
		public void onAddOrUpdateSummary(ActivityDaySummary oldSummary,
				ActivityDaySummary newSummary) {}
	}

	/**
	 * Starts as a no-op listener, so callers can notify it without a null check unless setDelegate
	 * is given null.
	 */
	private static PedometerStoreListener delegate = new PedometerStoreListener();

	public static synchronized void setDelegate(PedometerStoreListener delegate) {
		PedometerStoreMonitor.delegate = delegate;
	}

	/**
	 * @return the delegate
	 */
	public static synchronized PedometerStoreListener getDelegate() {
		return delegate;
	}

}
