package com.solveren.android.foodlogging.breakdown;

import android.content.Context;

import com.solveren.android.foodlogging.models.FoodDay;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.noom.coach.BudgetBarFactory;

import java.util.List;

/**
 * Base class for a strategy pattern that calculates the different components on the breakdown screen depending
 * on the requested format.
 */
public abstract class BreakdownScreenStrategy {

    /**
     * Neither field is reassigned after construction. Subclasses reach them only through
     * getContext() and getFoodDay(), and every string and budget bar they build goes through them.
     */
    private Context context;
    private FoodDay foodDay;

    /**
     * Breakdown screen strategy.
     *
     * @param context The context.
     * @param foodDay The food day.
     */
    public BreakdownScreenStrategy(final Context context, final FoodDay foodDay) {
        // Nothing is checked here. A null context or food day fails only later, when a subclass
        // formats a label or creates a budget bar.
        this.context = context;
        this.foodDay = foodDay;
    }

    /**
     * @return The context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return The food day.
     */
    public FoodDay getFoodDay() {
        return foodDay;
    }

    /**
     * @return The strings id for the title label (e.g. "Calories").
     */
    public abstract int getTitleLabelStringId(boolean abbreviate);

    /**
     * @return The budget bar value.
     */
    public abstract BudgetBarFactory.BudgetBar getBudgetBar();

    /**
     * Creates the budget label.
     *
     * @param foodType The food type the budget label refers to.
     * @param foodEntries The food day entries.
     * @return The string that represents the total value for the food type.
     */
    public abstract String getBudgetLabelString(final FoodType foodType, final List<FoodEntry> foodEntries);

    /**
     * Returns the budget for a given food type.
     *
     * @param foodType The food type.
     * @return Calculates the budget for this food type and the given food day.
     */
    public abstract int getNutrientBudget(final FoodType foodType, final List<FoodEntry> foodEntries);

    /**
     * @param foodType The food type
     * @return Whether to show the budget for that food type. If false then only the sum of the nutrient will be
     * showed.
     */
    public abstract boolean shouldShowBudget(final FoodType foodType);

    /**
     * Returns the count of the represented nutrient in a given food item.
     *
     * @param foodEntry The food entry.
     * @return The count of the represented food entry.
     */
    public abstract int getNutrientCountForFoodEntry(final FoodEntry foodEntry);

    /**
     * Returns a string describing the food item and its nutrient value.
     *
     * @param foodEntry The food entry.
     * @return The breakdown label for this food item.
     */
    public abstract String getFoodItemLabel(final DisplayableFoodEntry displayableFoodEntry, final FoodEntry foodEntry);

    /**
     * @return The floating text title for nutrient free snacks.
     */
    public abstract String getTitleForNutrientFreeFood();


    /**
     * @return The floating text description for nutrient free snacks.
     */
    public abstract String getDescriptionForNutrientFreeFood();
}
