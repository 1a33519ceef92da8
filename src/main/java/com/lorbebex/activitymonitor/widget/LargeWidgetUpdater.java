/*
 * Builds and refreshes the RemoteViews for the large walk widget from the step count. The
 * constructor reads the step goal, binds the click intent and runs a first update. Each later
 * updateRemoteViews call rereads the goal and lets WalkWidgetUtils recompute the ruler's end,
 * redrawing the ruler only when that end changes. It then sets the progress bar, the calories and
 * the end label in the one RemoteViews this instance owns.
 */
package com.lorbebex.activitymonitor.widget;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.resources.R;

public class LargeWidgetUpdater implements WalkWidgetUpdater
{
	private final Context context;
	private final RemoteViews remoteViews;
	private final ComponentName componentName;
	
	private int stepGoal;
	/**
	 * Right end of the ruler and the progress bar; once adjusted, it is a whole multiple of 1000
	 * that covers both the goal and the steps.
	 */
	private int maxPosition;
	private final int rulerOverlayResId = R.id.overlay_line_container;
	
	public LargeWidgetUpdater(final Context context)
	{
		this.context = context;
		this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.noom_walk_widget_large);
		this.componentName = new ComponentName(context, LargeWidgetProvider.class);
		
		stepGoal = SettingsTableHelper.getPedometerTargetSteps(context);
		maxPosition = stepGoal;
		
		WalkWidgetUtils.assignWalkWidgetClickEvents(context, remoteViews, "LargeWalkWidget");
		
		// Runs before the ruler call below, so the ruler is drawn with the adjusted end: a goal of
		// 7500 with 3000 steps moves maxPosition from 7500 to 8000.
		updateRemoteViews(WalkWidgetUtils.getCurrentStepCount(context));
		
		// Draw the ruler.
		WalkWidgetUtils.drawRuler(stepGoal, maxPosition, remoteViews, rulerOverlayResId, context);
	}
	
	@Override
	public void updateRemoteViews(final int stepCount)
	{
		
		final int newStepGoal = SettingsTableHelper.getPedometerTargetSteps(context);
		if (stepGoal != newStepGoal)
		{
			stepGoal = newStepGoal;
			
			maxPosition = newStepGoal;
			
			// Goal has changed, re-draw the ruler.
			WalkWidgetUtils.drawRuler(stepGoal, maxPosition, remoteViews, rulerOverlayResId, context);
		}
		
		// Update my maxPosition in case new steps were recorded (and maybe re-draw the ruler).
		final int newMaxPosition = WalkWidgetUtils.adjustMaxPosition(stepCount, stepGoal, maxPosition);
		if (newMaxPosition != maxPosition)
		{
			// Redraw the ruler.
			maxPosition = newMaxPosition;
			WalkWidgetUtils.drawRuler(stepGoal, maxPosition, remoteViews, rulerOverlayResId, context);
		}
		
		// Calories come from the step count alone, at medium walking intensity, and the label
		// below rounds them to a whole number.
		final double calorieCount = WalkWidgetUtils.getCaloriesBurnedMediumIntensityGivenSteps(context, stepCount);
		
		// update text and progress bar
		remoteViews.setProgressBar(R.id.walk_widget_large_progressbar, maxPosition, stepCount, false);
		remoteViews.setTextViewText(R.id.noom_walk_widget_large_calorie_number, String.format("%.0f", calorieCount));

		// update the max field to what is shown in the ruler.
		remoteViews.setTextViewText(R.id.target_step_text, String.format("%d", maxPosition));
	}

	@Override
	public RemoteViews getRemoteViews()
	{
		return remoteViews;
	}

	@Override
	public ComponentName getComponentName()
	{
		return componentName;
	}
}
