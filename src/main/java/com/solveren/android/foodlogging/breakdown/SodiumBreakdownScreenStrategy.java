package com.solveren.android.foodlogging.breakdown;

import android.content.Context;

import com.solveren.android.foodlogging.models.FoodDay;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.noom.coach.BudgetBarFactory;
import com.lorbebex.resources.R;

import java.util.List;

/**
 * Breakdown screen strategy for the sodium format.
 */
public class SodiumBreakdownScreenStrategy extends BreakdownScreenStrategy {

    /**
     * Sodium strategy.
     *
     * @param context The context.
     * @param foodDay The food day.
     */
    public SodiumBreakdownScreenStrategy(final Context context, final FoodDay foodDay) {
        super(context, foodDay);
    }

    @Override
    public int getTitleLabelStringId(final boolean abbreviate) {
        return R.string.budget_bar_title_sodium;
    }

    @Override
    public BudgetBarFactory.BudgetBar getBudgetBar() {
        return BudgetBarFactory.createSodiumBudgetBar(getContext(), getFoodDay(), false);
    }

    /**
     * Creates a sum string for the given food entries.
     *
     * @param foodType The food type.
     * @param foodEntries The food day entries.
     * @return Returns the total sodium of the given food entries in milligrams. This implementation doesn't
     * differentiate food types.
     */
    @Override
    public String getBudgetLabelString(final FoodType foodType, final List<FoodEntry> foodEntries) {
        // The food type is ignored. The label always shows the milligram total of the given
        // entries, never a goal.
        final int budget = getNutrientBudget(foodType, foodEntries);

        return getContext().getString(R.string.breakdown_macronutrient_budget_mg, budget);
    }

    @Override
    public int getNutrientBudget(final FoodType foodType, final List<FoodEntry> foodEntries) {
        // The "budget" is the sodium sum of the entries, not a target. This is consistent with
        // shouldShowBudget() always returning false for this format.
        return FoodDay.getSodiumForEntries(foodEntries);
    }

    @Override
    public boolean shouldShowBudget(final FoodType foodType) {
        // do not show budget in the sodium format
        return false;
    }

    @Override
    public int getNutrientCountForFoodEntry(final FoodEntry foodEntry) {
        return FoodDay.getSodiumForEntry(foodEntry);
    }

    @Override
    public String getFoodItemLabel(DisplayableFoodEntry displayableFoodEntry, final FoodEntry foodEntry) {
        final String formatString =
            getContext().getString(R.string.breakdown_item_label_format_macronutrient_mg);
        final int sodiumCount =
            getNutrientCountForFoodEntry(foodEntry);
        // The format takes the title first, then the milligram count. The argument order must
        // match the string resource.
        return String.format(formatString, displayableFoodEntry.getTitle(), sodiumCount);
    }

    @Override
    public String getTitleForNutrientFreeFood() {
        return getContext().getString(R.string.sodium_free_food_title);
    }

    @Override
    public String getDescriptionForNutrientFreeFood() {
        return getContext().getString(R.string.sodium_free_food_description);
    }
}
