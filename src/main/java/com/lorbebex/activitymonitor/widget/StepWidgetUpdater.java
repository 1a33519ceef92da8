/*
 * On each new step, broadcasts a calorie update once the total has grown by more than 100 steps
 * since the stored count, then queues updates of both walk widgets through WidgetUpdateService.
 */
package com.lorbebex.activitymonitor.widget;

import android.content.Context;
import android.content.Intent;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class StepWidgetUpdater implements ActivityMonitorController.ActivityMonitorListener
{
	private Context appContext;

	public StepWidgetUpdater(final Context appContext)
	{
		this.appContext = appContext;
	}

	@Override
	public void onNewStep(ActivityDay day, int oldTotalStepCount, int newTotalStepCount)
	{
		final String prefsName = "turkey_pedometer";
		final String lastStepCountKey = "pedometer_current_step_count";
		final PreferenceFileHelper oldPreferences = new PreferenceFileHelper(appContext, prefsName);
		long lastStepCount = oldPreferences.getLong(lastStepCountKey,0);
		
		// With a stored count of 1000, a new total of 1101 broadcasts calories for 101 steps and
		// stores 1101, while a total of 1100 only updates the widgets.
		if (lastStepCount + 100 < newTotalStepCount)
		{
			final Intent intent = new Intent("com.lorbebex.activitymonitor.PEDOMETER_STEPS_CHANGED");
			long newCalories = (long) WalkWidgetUtils.getCaloriesBurnedMediumIntensityGivenSteps(appContext, (int)(newTotalStepCount - oldPreferences.getLong(lastStepCountKey,0))); 
			intent.putExtra("new_calories", newCalories);
			oldPreferences.setLong(lastStepCountKey, newTotalStepCount);
			appContext.sendBroadcast(intent);
		}
		
		// Runs on every step, whether or not the broadcast was sent.
		WidgetUpdateService.sendWalkWidgetsUpdateIntents(appContext, day.getTotalStepCount());	
	}
}
