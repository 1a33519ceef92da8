package com.solveren.android.foodlogging.breakdown;

import android.content.Context;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.noom.coach.BudgetBarFactory;
import com.lorbebex.resources.R;

import java.util.List;

/**
 * Breakdown screen strategy for the calorie format.
 */
public class CaloriesBreakdownScreenStrategy extends BreakdownScreenStrategy {

    /**
     * Calorie strategy.
     *
     * @param context The context.
     * @param foodDay The food day.
     */
    public CaloriesBreakdownScreenStrategy(final Context context, final FoodDay foodDay) {
        super(context, foodDay);
    }

    @Override
    public int getTitleLabelStringId(final boolean abbreviate) {
        return R.string.budget_bar_title_calories;
    }

    @Override
    public BudgetBarFactory.BudgetBar getBudgetBar() {
        return BudgetBarFactory.createCalorieBudgetBar(getContext(), getFoodDay(), false);
    }

    /**
     * Creates a budget string and a sum string for the current food day and the given food type.
     *
     * @param foodType The food type.
     * @param foodEntriesForBreakdown The food day entries.
     * @return Returns the budget and the sum for the given food type in a single string, or only the sum if the
     * budget is not shown.
     */
    @Override
    public String getBudgetLabelString(final FoodType foodType, final List<FoodEntry> foodEntriesForBreakdown) {
        // The budget is computed before the branch. When the budget is hidden it already equals
        // the calorie total, so the else branch shows the sum under the name "budget".
        final int budget = getNutrientBudget(foodType, foodEntriesForBreakdown);
        final String breakdownSubtitle;
        if (shouldShowBudget(foodType)) {
            // Only the shown-budget format takes two values: the total first, then the goal. The
            // argument order must match the string resource.
            final int totalCalories = FoodDay.getCaloriesForEntries(foodEntriesForBreakdown);
            breakdownSubtitle =
                getContext().getString(R.string.breakdown_cal_budget, totalCalories, budget);
        } else { // do not show budget line and only total calories
            breakdownSubtitle =
                getContext().getString(R.string.log_meal_calories, budget);
        }
        return breakdownSubtitle;
    }

    @Override
    public int getNutrientBudget(final FoodType foodType, final List<FoodEntry> foodEntriesForBreakdown) {
        // The total is computed on every call, even when the goal is kept. The goal is read from
        // the food day even when it is then discarded.
        final int currentCalories = FoodDay.getCaloriesForEntries(foodEntriesForBreakdown);
        int budget = getFoodDay().getCalorieGoalByFoodType(foodType);
        // When the budget is hidden, the returned "budget" is the current calorie total, not a
        // goal. Example: entries of 300 and 250 return 550 whatever the goal is.
        if (!shouldShowBudget(foodType)) {
            budget = currentCalories;
        }
        return budget;
    }

    @Override
    public boolean shouldShowBudget(final FoodType foodType) {
        // The configuration is fetched on every call. The result can change without rebuilding the
        // strategy.
        final CurriculumConfiguration curriculumConfiguration =
            CurriculumConfigurationManager.get(getContext()).getCurriculumConfiguration();
        // A budget is shown only for non-GREEN food types, and only when the curriculum tracks
        // neither sodium nor carbohydrates.
        return foodType != FoodType.GREEN &&
            !curriculumConfiguration.trackSodium &&
            !curriculumConfiguration.trackCarbohydrates;
    }

    @Override
    public int getNutrientCountForFoodEntry(final FoodEntry foodEntry) {
        return foodEntry.getCalories();
    }

    @Override
    public String getFoodItemLabel(final DisplayableFoodEntry displayableFoodEntry, final FoodEntry foodEntry) {
        final String formatSring =
            getContext().getString(R.string.breakdown_item_label_format_calorie);
        final int calorieCount =
            getNutrientCountForFoodEntry(foodEntry);
        // The format takes the title first, then the count, matching the order of the arguments
        // passed here.
        return String.format(formatSring, displayableFoodEntry.getTitle(), calorieCount);
    }

    @Override
    public String getTitleForNutrientFreeFood() {
        return getContext().getString(R.string.calorie_free_food_title);
    }

    @Override
    public String getDescriptionForNutrientFreeFood() {
        return getContext().getString(R.string.calorie_free_food_description);
    }
}
