/*
 * Feedback module that reports a meal's calories and how far the day's total sits below or above
 * the calorie budget. It applies to any meal that is not skipped and has a fixed priority of 100.
 * The big view shows the meal's calories as the headline and the budget line as text. The small
 * view joins both with an HTML line break, because getSmallFeedbackView renders it through
 * Html.fromHtml.
 */
package com.solveren.android.foodlogging.feedback;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.solveren.android.foodlogging.models.FoodDay;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

public class CalorieSummaryFeedbackModule extends FeedbackModule
{
	@Override
	protected boolean doesInputApply(FeedbackModuleInput moduleInput)
	{
		// An empty meal that is not skipped still applies, and its headline then shows zero
		// calories.
		return !moduleInput.currentFoodDay.isSkippedMeal(moduleInput.mealTimeSlot);
	}

	@Override
	protected int getPriorityForInput(FeedbackModuleInput moduleInput)
	{
		return FeedbackPriorityConstants.CALORIES_SUMMARY_PRIORITY;
	}

	@DrawableRes
	@Override
	public int getIllustration()
	{
		return R.drawable.meal_feedback_calorie_budget_illustration;
	}

	@DrawableRes
	@Override
	public int getIcon()
	{
		return R.drawable.meal_feedback_calories_icon;
	}

	@Override
	public String getHeadline()
	{
		int totalCaloriesForMeal = moduleInput.currentFoodDay.getCaloriesForTimeSlot(moduleInput.mealTimeSlot);
		return context.getString(R.string.calorie_feedback_calories, totalCaloriesForMeal);
	}

	@Override
	public String getText()
	{
		FoodDay currentFoodDay = moduleInput.currentFoodDay;
		int caloriesLeft = getCaloriesLeftInBudget(currentFoodDay);
		return getCaloriesSubHeadline(caloriesLeft);
	}

	@Override
	public String getSmallText()
	{
		FoodDay currentFoodDay = moduleInput.currentFoodDay;	
		TimeSlot mealTimeSlot = moduleInput.mealTimeSlot;
		
		int totalCaloriesForMeal = currentFoodDay.getCaloriesForTimeSlot(mealTimeSlot);
		int caloriesLeft = getCaloriesLeftInBudget(currentFoodDay);

		String headline = context.getString(R.string.calorie_feedback_calories, totalCaloriesForMeal);
		String subHeadline = getCaloriesSubHeadline(caloriesLeft);
		String result = headline + "<br>" + subHeadline;
		return result;
	}

	@StringRes
	@Override
	public int getDialogHeadlineResId()
	{
		return R.string.calorie_feedback_info_dialog_headline;
	}

	@StringRes
	@Override
	public int getDialogTextResId()
	{
		return R.string.calorie_feedback_info_dialog_text;
	}
	
	/**
	 * The result is negative once the day's total exceeds the budget. For example, a budget of
	 * 1500 and a total of 1700 gives -200.
	 */
	private int getCaloriesLeftInBudget(FoodDay currentFoodDay)
	{
		return currentFoodDay.getCalorieBudget() - currentFoodDay.getTotalCalories();
	}

	private String getCaloriesSubHeadline(int caloriesLeft)
	{
		// Zero counts as under budget. A negative value selects the over-budget string, and
		// Math.abs turns -200 into 200 so the message shows a positive amount.
		int caloriesSubHeadlineResId = caloriesLeft >= 0 ? R.string.calorie_feedback_budget_left : R.string.calorie_feedback_budget_over;
		
		return context.getString(caloriesSubHeadlineResId, Math.abs(caloriesLeft));
	}
}
