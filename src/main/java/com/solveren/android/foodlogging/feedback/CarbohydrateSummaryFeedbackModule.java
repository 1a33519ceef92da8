/*
 * Feedback module that shows a meal's carbohydrate grams and the grams left or over the daily
 * carbohydrate budget. It applies only when the curriculum configuration tracks carbohydrates and
 * the meal is not skipped. Priority rises from 110 to 800 when the meal's carbs exceed the
 * per-meal budget. The headline and text feed both the big view and the HTML small text. Both
 * dialog resource ids return 0, so no info dialog is offered.
 */
package com.solveren.android.foodlogging.feedback;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

public class CarbohydrateSummaryFeedbackModule extends FeedbackModule
{
	@Override
	protected boolean doesInputApply(FeedbackModuleInput moduleInput)
	{
		// The curriculum flag is checked first, so a non-tracking curriculum never looks at the
		// meal.
		return CurriculumConfigurationManager.get(context).getCurriculumConfiguration().trackCarbohydrates
				&& !moduleInput.currentFoodDay.isSkippedMeal(moduleInput.mealTimeSlot);
	}
	
	@Override
	protected int getPriorityForInput(FeedbackModuleInput moduleInput)
	{
		int priority = FeedbackPriorityConstants.MACRONUTRIENT_SUMMARY_PRIORITY_LOW;
		FoodDay input = moduleInput.currentFoodDay;
		double totalCarbsAtMeal = input.getCarbohydratesForTimeSlot(moduleInput.mealTimeSlot);
		// intValue drops the fraction of the per-meal budget before the comparison. A budget of
		// 45.7 becomes 45, so a meal of 46 g gets the high priority.
		double carbBudgetAtMeal = input.getNutrientBudgetCalculator().getCarbohydrateBudgetPerMeal().intValue();
		
		if (totalCarbsAtMeal > carbBudgetAtMeal)
		{
			priority = FeedbackPriorityConstants.MACRONUTRIENT_SUMMARY_PRIORITY_HIGH;
		}
		return priority;
	}
	
	@DrawableRes
	@Override
	public int getIllustration()
	{
		return R.drawable.meal_feedback_carbohydrates_summary_illustration;
	}

	@DrawableRes
	@Override
	public int getIcon()
	{
		return R.drawable.meal_feedback_carbohydrates_summary_icon;
	}

	@Override
	public String getHeadline()
	{
		return getCarbohydratesFeedbackHeadline(moduleInput.currentFoodDay, moduleInput.mealTimeSlot);
	}

	@Override
	public String getText()
	{
		return getCarbohydratesFeedbackSubHeadline(moduleInput.currentFoodDay);
	}

	@Override
	public String getSmallText()
	{
		return getHeadline() + "<br>" + getText();
	}

	@StringRes
	@Override
	public int getDialogHeadlineResId()
	{
		// A value of 0 makes addInfoDialog hide the info icon and leave the card without a click
		// listener.
		return 0;
	}

	@StringRes
	@Override
	public int getDialogTextResId()
	{
		return 0;
	}
	
	private String getCarbohydratesFeedbackHeadline(FoodDay currentFoodDay, TimeSlot mealTimeSlot)
	{
		int carbohydratesForMeal = currentFoodDay.getCarbohydratesForTimeSlot(mealTimeSlot);
		String carbohydratesHeadline = context.getString(R.string.x_g_carbohydrates, carbohydratesForMeal);
		return carbohydratesHeadline;
	}

	private String getCarbohydratesFeedbackSubHeadline(FoodDay currentFoodDay)
	{
		int carbohydrateBudget = currentFoodDay.getNutrientBudgetCalculator().getCarbohydrateBudget();
		int totalCarbohydrates = currentFoodDay.getTotalCarbohydrates();
		
		String subHeadline;
		
		int carbsLeft = carbohydrateBudget - totalCarbohydrates;
		
		// The "left" string is built first and replaced only when the result is negative. A budget
		// of 200 and a total of 230 gives -30, so the message shows "over" with 30. Exactly 0
		// still uses "left".
		subHeadline = context.getString(R.string.x_g_carbohydrates_left, carbsLeft);
		if (carbsLeft < 0)
		{
			subHeadline = context.getString(R.string.x_g_carbohydrates_over, -1 * carbsLeft);
		}
		
		return subHeadline;
	}
}
