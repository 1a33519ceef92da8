/*
 * Feedback module that congratulates the user once breakfast, lunch and dinner each have at least
 * one food entry for the day. Its priority is fixed at 500. The big view adds a calories-left line
 * only while some budget remains. The small text joins two fixed strings with an HTML line break.
 * No info dialog is offered.
 */
package com.solveren.android.foodlogging.feedback;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

public class DayCompleteFeedbackModule extends FeedbackModule
{
	@Override
	protected boolean doesInputApply(FeedbackModuleInput inputData)
	{
		boolean dayComplete = true;
		// Only the three slots in MEALS_IN_DAY are checked; any other TimeSlot values do not
		// affect completion. One empty meal makes the result false.
		for (TimeSlot timeSlot : MEALS_IN_DAY)
		{
			dayComplete &= !inputData.currentFoodDay.getFoodEntriesForTimeSlot(timeSlot).isEmpty();
		}
		return dayComplete;
	}
	
	@Override
	protected int getPriorityForInput(FeedbackModuleInput inputData)
	{
		return FeedbackPriorityConstants.DAY_COMPLETE_PRIORITY;
	}
	
	@DrawableRes
	@Override
	public int getIllustration()
	{
		return R.drawable.meal_feedback_day_complete_illustration;
	}
	
	@DrawableRes
	@Override
	public int getIcon()
	{
		return R.drawable.meal_feedback_day_complete_icon;
	}
	
	@Override
	public String getHeadline()
	{
		String dayCompleteText = context.getString(R.string.day_complete_feedback_headline);
		return dayCompleteText;
	}
	
	@StringRes
	@Override
	public int getDialogHeadlineResId()
	{
		return 0;
	}
	
	@StringRes
	@Override
	public int getDialogTextResId()
	{
		return 0;
	}
	
	@Override
	public String getSmallText()
	{
		String header = context.getString(R.string.day_complete_feedback_headline);
        String suffix = context.getString(R.string.meal_streak_more_headline);
        // The "<br>" becomes a line break because the small view passes this text through
        // Html.fromHtml.
        String dayCompleteText = header + "<br>" + suffix;
		return dayCompleteText;
	}
	
	@Override
	public String getText()
	{
		int caloriesLeftInBudget = moduleInput.currentFoodDay.getCaloriesLeft();
		
		if (caloriesLeftInBudget > 0)
		{
			return context.getString(R.string.day_complete_feedback_calories, caloriesLeftInBudget);
		}
		else
		{
			// A null result makes getLargeFeedbackView hide the text view. For example, 0 calories
			// left, or being over budget, shows the headline alone.
			return null;
		}
	}
}
