/*
 * Abstract base for feedback modules that apply when the meal in the input's time slot is not
 * skipped, has entries, and at least one entry passes the subclass's food test. Subclasses supply
 * that test through doesFeedbackApplyToFood and a name through getItemNameResId. Priority is fixed
 * at FOOD_QUALITY_PRIORITY, and the small text puts the lowercased item name into a shared
 * template.
 */
package com.solveren.android.foodlogging.feedback;

import android.support.annotation.StringRes;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

import java.util.List;

public abstract class BaseQualityFeedbackFeedbackModule extends FeedbackModule
{
	@Override
	protected boolean doesInputApply(FeedbackModuleInput moduleInput)
	{
		boolean doesInputApply = true;
		
		doesInputApply &= !moduleInput.currentFoodDay.isSkippedMeal(moduleInput.mealTimeSlot);
		doesInputApply &= !moduleInput.currentFoodDay.getFoodEntriesForTimeSlot(moduleInput.mealTimeSlot).isEmpty();
		
		// The two checks above must both pass before the loop runs, so the loop only sees a
		// non-skipped meal with at least one entry.
		if (doesInputApply)
		{
			List<FoodEntry> currentFoodEntries = moduleInput.currentFoodDay.getFoodEntriesForTimeSlot(moduleInput.mealTimeSlot);
			boolean doesFeedbackApply = false;
			
			for (FoodEntry foodEntry : currentFoodEntries)
			{
				// An entry with an empty category code or a null food type is never passed to the
				// subclass test. A meal made only of such entries therefore makes the module not
				// apply.
				if (!StringUtils.isEmpty(foodEntry.getFoodCategoryCode()) && foodEntry.getFoodType() != null)
				{
					if (doesFeedbackApplyToFood(foodEntry.getFoodCategoryCode(), foodEntry.getFoodType()))
					{
						doesFeedbackApply = true;
						break;
					}
				}
			}
			
			doesInputApply &= doesFeedbackApply;
		}
		
		return doesInputApply;
	}
	
	protected abstract boolean doesFeedbackApplyToFood(String foodCategoryCode, FoodType foodType);
	
	@Override
	protected int getPriorityForInput(FeedbackModuleInput inputData)
	{
		return FeedbackPriorityConstants.FOOD_QUALITY_PRIORITY;
	}
	
	@StringRes
	protected abstract int getItemNameResId();
	
	@Override
	public String getText()
	{
		return context.getString(R.string.food_item_streak_text);
	}
	
	@Override
	public String getSmallText()
	{
		// The name is lowercased so that it reads as a word in the middle of the sentence.
		String itemName = context.getString(getItemNameResId()).toLowerCase();
		return context.getString(R.string.food_item_streak_small, itemName);
	}
}
