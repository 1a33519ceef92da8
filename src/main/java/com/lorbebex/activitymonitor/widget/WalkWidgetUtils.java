package com.lorbebex.activitymonitor.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solveren.wlc.pedometer.PedometerActivity;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.CardioTrainer.manualinput.Intensity;
import com.lorbebex.CardioTrainer.stats.CalorieCalculator;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.activitymonitor.sync.SyncUtils;
import com.lorbebex.common.android.utils.CommonWidgetUtils;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

public class WalkWidgetUtils
{
	public static int getCurrentStepCount(final Context context)
	{
		final ActivityMonitorDatabase database = ActivityMonitorDatabase.getInstance(context);
		// Counts are those of the cache's current day.
		final ActivityDay activityDay = ActivityCache.getInstance(database).getCurrentDay();
		return activityDay.getTotalStepCount();
	}
	
	public static double getCaloriesBurnedMediumIntensity(final Context context)
	{
		final int stepsToday = getCurrentStepCount(context);
		return getCaloriesBurnedMediumIntensityGivenSteps(context, stepsToday);
	}
	
	public static double getCaloriesBurnedMediumIntensityGivenSteps(final Context context, int stepCount)
	{
		final ActivityMonitorSettings settings = new ActivityMonitorSettings(context);
		final double strideLength = settings.getStrideLengthInMeters();
		final double weightInKg = settings.getWeightInKg();
		// Distance in metres, e.g. 2000 steps at a 0.75 m stride give 1500 m. The time is passed
		// as 0, so only distance, weight and intensity feed the result.
		final double distance = stepCount * strideLength;
		
		CalorieCalculator calorieCalculator = new CalorieCalculator();
		calorieCalculator.updateCalories(
			0, 		// time spent walking in millis,  
			weightInKg, 
			ExerciseTypeDatabase.getDefaultExerciseTypeForCategory(ExerciseType.Category.WALKING), 
			distance, 
			0.0, 
			Intensity.medium
		);
		return calorieCalculator.getCalories();
	}
	
	/**
	 * Assigns intents to the widget's view so its contents be clickable and send
	 * the user to Noom Walk (when it's installed) or to the PedometerActivity (when
	 * it's not installed).
	 */
	public static void assignWalkWidgetClickEvents(final Context context, final RemoteViews remoteViews, final String widgetName)
	{
		final Intent intent;
		
		if (SyncUtils.isNoomWalkInstalled(context)) // launch walk
		{
			intent = LaunchUtils.createIntentToLaunchAppLikeLauncher("com.solveren.walk", "com.solveren.walk.HomeActivity"); 
		}
		else // launch dashboard-pedometer
		{
			intent = NoomLauncher.getIntentToLaunchActivity(context, PedometerActivity.class, true);
		}
		
		CommonWidgetUtils.bindIntentToClickEventOfView(context, remoteViews, intent, R.id.widget_layout_root, widgetName);	
	}
	
	/**
	 * Shared by all widgets and built once from the first caller's context. The same instances are
	 * added as children many times.
	 */
	private static RemoteViews expandingSpaceView;
	private static RemoteViews verticalLineView;
	private static RemoteViews goalLineView;
	
	/**
	 * Draws the calibration lines 
	 * 
	 */
	public static void drawRuler(final int stepTarget, final int maxPosition, final RemoteViews parent, final int overlayViewId, final Context context)
	{
		// Cache the views so they only get inflated once.
		if (verticalLineView == null)
		{

			verticalLineView = new RemoteViews(context.getPackageName(), R.layout.widget_white_vertical_line);
			goalLineView = new RemoteViews(context.getPackageName(), R.layout.widget_thick_vertical_line);
			expandingSpaceView = new RemoteViews(context.getPackageName(), R.layout.widget_blank_view);
		}

		// Every call rebuilds the whole ruler. Without clearing first, the lines would pile up.
		parent.removeAllViews(overlayViewId);
		
		// One block per full thousand. A max below 1000 draws nothing.
		final int numThousands = maxPosition / 1000;
		final int spacesInBetweenPerThousand;
		
		// A goal that is not a whole thousand needs ten slots per block, so its line can sit at a
		// hundreds position. Whole-thousand goals need only one slot.
		if (stepTarget % 1000 != 0)
		{
			spacesInBetweenPerThousand = 10;
		}
		else
		{
			// With one slot, the goal line replaces the thin line at the end of block goal/1000.
			// For example, goal 5000 with max 7000 puts it after block 5.
			spacesInBetweenPerThousand = 1;
		}
		
		// Make lines.
		for (int i = 1; i <= numThousands; ++i)
		{
			// Example: goal 7500 and max 8000. Blocks 1–7 get ten spaces and a thin line. Block 8
			// gets five spaces, the goal line, then five spaces. Tens are dropped, so 7550 also
			// lands at slot 5.
			if (spacesInBetweenPerThousand == 10 && stepTarget / 1000 == i-1) // the target lies inside this block
			{
				final int spacesBeforeTargetLine = (stepTarget % 1000) / 100;
				final int spacesAfterTargetLine = 10 - spacesBeforeTargetLine;
				
				addSpacesAndLine(spacesBeforeTargetLine, goalLineView, parent, overlayViewId);
				
				final RemoteViews lineToAdd;
				if (i == numThousands) // the last block gets no closing line
					lineToAdd = null;
				else
					lineToAdd = verticalLineView;
				
				addSpacesAndLine(spacesAfterTargetLine, lineToAdd, parent, overlayViewId);

			}
			else if (i == numThousands) // the last block gets no closing line
			{
				addSpacesAndLine(spacesInBetweenPerThousand, null, parent, overlayViewId);
			}
			else if (spacesInBetweenPerThousand == 1 && stepTarget / 1000 == i)
			{
				// the target is exactly at the end of this block: draw the target line there.
				addSpacesAndLine(1, goalLineView, parent, overlayViewId);
			}
			else
			{
				addSpacesAndLine(spacesInBetweenPerThousand, verticalLineView, parent, overlayViewId);
			}
		}
	}

	/**
	 * Spaces come before the line, so the line marks the end of its block. A null line adds only
	 * the spaces.
	 */
	private static void addSpacesAndLine(final int numSpaces, final RemoteViews lineToAdd, final RemoteViews parent, final int overlayViewId)
	{
		for (int i = 0; i < numSpaces; ++i)
		{
			parent.addView(overlayViewId, expandingSpaceView);
		}
		
		if (lineToAdd != null)
			parent.addView(overlayViewId, lineToAdd);
	}
	
	/**
	 * If the step count is more than the maxPosition, it will adjust accordingly.
	 * Also, this function makes sure that the step goal is rounded up to the nearest 1000 and
	 * that the step goal is always drawn last.
	 * 
	 */
	public static int adjustMaxPosition(final int stepCount, final int stepTarget, final int maxPosition)
	{
		// Steps above the max give the next thousand above the steps, e.g. 6234 gives 7000. A goal
		// above the result, or a result that is not a whole thousand, gives the next thousand
		// above the goal instead: 7500 gives 8000.
		int maxPositionResult = maxPosition;
		
		// make sure that maxPosition is higher than steps and also higher than the target.
		if (stepCount > maxPosition)
		{
			maxPositionResult = (stepCount / 1000 + 1) * 1000;
		}
		
		if (stepTarget > maxPositionResult || maxPositionResult % 1000 !=0 )
		{
			maxPositionResult = (stepTarget / 1000 + 1) * 1000;
		}
		
		return maxPositionResult;
		
	}
}
