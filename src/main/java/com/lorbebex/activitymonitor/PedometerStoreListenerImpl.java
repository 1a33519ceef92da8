/*
 * Watches stored daily summaries and sends a step_count change event, with the date and both
 * totals, whenever an update lowers a day's total step count. Increases and updates with no
 * previous summary send nothing.
 */
package com.lorbebex.activitymonitor;

import android.content.Context;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.activitymonitor.database.PedometerStoreMonitor;

public class PedometerStoreListenerImpl extends PedometerStoreMonitor.PedometerStoreListener {

	private Context appContext;

	public PedometerStoreListenerImpl(Context appContext) {
		this.appContext = appContext;
	}
	
	@Override
	public void onAddOrUpdateSummary(ActivityDaySummary oldSummary, ActivityDaySummary newSummary) {

		// A null oldSummary is skipped before any of its fields are read.
		if (oldSummary != null && oldSummary.getTotalStepCount() > newSummary.getTotalStepCount()) {
			CoachBaseApi.eventTracker("step_count", "change")
				.withInfoComponent("date", SqlDateUtils.getSQLDateString(newSummary.getDate()))
				.withInfoComponent("newSteps", Integer.toString(newSummary.getTotalStepCount()))
				.withInfoComponent("oldSteps", Integer.toString(oldSummary.getTotalStepCount()))
				.send();
		}
	}
}
