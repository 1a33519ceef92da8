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
 * Breakdown screen strategy for the carbohydrates format.
 */
public class CarbohydratesBreakdownScreenStrategy extends BreakdownScreenStrategy {

    /**
     * Carbohydrates strategy.
     *
     * @param context The context.
     * @param foodDay The food day.
     */
    public CarbohydratesBreakdownScreenStrategy(final Context context, final FoodDay foodDay) {
        super(context, foodDay);
    }

    @Override
    public int getTitleLabelStringId(boolean abbreviate) {
        // Only this strategy honours the abbreviate flag. The calorie and sodium strategies return
        // the same title either way.
        return abbreviate ? R.string.budget_bar_title_carbohydrates_abbr : R.string.budget_bar_title_carbohydrates;
    }

    @Override
    public BudgetBarFactory.BudgetBar getBudgetBar() {
        return BudgetBarFactory.createCarbohydrateBudgetBar(getContext(), getFoodDay(), false);
    }

    /**
     * Creates a sum string for the given food entries.
     *
     * @param foodType The food type.
     * @param foodEntries The food entries.
     * @return Returns the total carbohydrates of the given food entries in grams. This implementation doesn't
     * differentiate food types.
     */
    @Override
    public String getBudgetLabelString(final FoodType foodType, final List<FoodEntry> foodEntries) {
        // The food type plays no part. The label is always the gram total of the given entries,
        // never a goal.
        final int budget = getNutrientBudget(foodType, foodEntries);

        return getContext().getString(R.string.breakdown_macronutrient_budget_g, budget);
    }

    @Override
    public int getNutrientBudget(final FoodType foodType, final List<FoodEntry> foodEntries) {
        // The "budget" is just the carbohydrate sum of the entries. Because shouldShowBudget() is
        // always false, callers never treat it as a goal. An empty list yields whatever the sum
        // helper returns for no entries.
        return FoodDay.getCarbohydratesForEntries(foodEntries);
    }

    @Override
    public boolean shouldShowBudget(final FoodType foodType) {
        // do not show budget in the carbohydrates format
        return false;
    }

    @Override
    public int getNutrientCountForFoodEntry(final FoodEntry foodEntry) {
        return FoodDay.getCarbohydratesForEntry(foodEntry);
    }

    @Override
    public String getFoodItemLabel(DisplayableFoodEntry displayableFoodEntry, final FoodEntry foodEntry) {
        final String formatSring =
            getContext().getString(R.string.breakdown_item_label_format_macronutrient_g);
        final int carbsCount =
            getNutrientCountForFoodEntry(foodEntry);
        // The format takes the title first, then the gram count. The argument order must match the
        // string resource.
        return String.format(formatSring, displayableFoodEntry.getTitle(), carbsCount);
    }

    @Override
    public String getTitleForNutrientFreeFood() {
        return getContext().getString(R.string.carbohydrates_free_food_title);
    }

    @Override
    public String getDescriptionForNutrientFreeFood() {
        return getContext().getString(R.string.carbohydrates_free_food_description);
    }
}
