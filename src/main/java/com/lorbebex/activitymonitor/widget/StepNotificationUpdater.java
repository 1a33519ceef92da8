/*
 * Listens for new steps and passes the old and new daily totals, with the current step goal, to
 * NotificationController, which decides on step notifications.
 */
package com.lorbebex.activitymonitor.widget;

import android.content.Context;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.NotificationController;
import com.lorbebex.calorific.SettingsTableHelper;

public class StepNotificationUpdater implements ActivityMonitorController.ActivityMonitorListener
{
	private Context appContext;

	public StepNotificationUpdater(final Context appContext)
	{
		this.appContext = appContext;
	}

	@Override
	public void onNewStep(ActivityDay day, int oldTotalStepCount, int newTotalStepCount)
	{	
		// The goal is reread on every step, so a changed goal applies at once.
		NotificationController.maybeShowStepNotifications(oldTotalStepCount, newTotalStepCount, 
				SettingsTableHelper.getPedometerTargetSteps(appContext), appContext);
	}
}
