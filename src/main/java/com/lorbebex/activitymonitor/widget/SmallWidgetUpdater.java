/*
 * Builds and refreshes the RemoteViews for the small walk widget in the same way as the large one,
 * but without a calorie figure. The constructor reads the step goal, binds the click intent and
 * runs a first update. Later updateRemoteViews calls reread the goal, let WalkWidgetUtils
 * recompute the ruler's end, redraw the ruler only when that end changes, and set the progress bar
 * and the end label.
 */
package com.lorbebex.activitymonitor.widget;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.resources.R;

public class SmallWidgetUpdater implements WalkWidgetUpdater
{
	private final Context context;
	private final RemoteViews remoteViews;
	private final ComponentName componentName;
	
	private int stepGoal;
	private int maxPosition;
	private final int rulerOverlayResId = R.id.overlay_line_container;
	
	public SmallWidgetUpdater(final Context context)
	{
		this.context = context;
		this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.noom_walk_widget_small);
		this.componentName = new ComponentName(context, SmallWidgetProvider.class);
		
		stepGoal = SettingsTableHelper.getPedometerTargetSteps(context);
		maxPosition = stepGoal;
		
		WalkWidgetUtils.assignWalkWidgetClickEvents(context, remoteViews, "SmallWalkWidget");
		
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
			
			// Resetting to the goal lets the ruler shrink after the goal is lowered; the
			// adjustment below rounds it up to a multiple of 1000 again.
			maxPosition = stepGoal;
			
			// Goal has changed, re-draw the ruler.
			WalkWidgetUtils.drawRuler(stepGoal, maxPosition, remoteViews, rulerOverlayResId, context);
		}
		
		// Update my maxPosition in case new steps were recorded (and maybe re-draw the ruler).
		final int newMaxPosition = WalkWidgetUtils.adjustMaxPosition(stepCount, stepGoal, maxPosition);
		// Progress is measured against maxPosition, not the goal: with a goal of 10000 and 12345
		// steps, the bar's maximum becomes 13000.
		if (newMaxPosition != maxPosition)
		{
			// Redraw the ruler.
			maxPosition = newMaxPosition;
			WalkWidgetUtils.drawRuler(stepGoal, maxPosition, remoteViews, rulerOverlayResId, context);
		}
		
		// update text and progress bar
		remoteViews.setProgressBar(R.id.walk_widget_small_progressbar, maxPosition, stepCount, false);
		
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
