/*
 * Derives daily and per-meal nutrient limits. Sodium limits are fixed constants, while
 * carbohydrate limits are fractions of the daily calorie budget given at construction.
 */
package com.solveren.shared.loggedFoods.model;

public class NutrientBudgetCalculator {
    private static int MAX_SODIUM_PER_MEAL = 530;
    private static int MAX_SODIUM_PER_DAY = 2300;
    private static double MAX_CARBOHYDRATES_PER_MEAL_MULTIPLIER = 0.03125;
    private static double MAX_CARBOHYDRATES_PER_DAY_MULTIPLIER = 0.125;
    private final Integer dailyCalorieBudget;

    public NutrientBudgetCalculator(Integer dailyCalorieBudget) {
        this.dailyCalorieBudget = dailyCalorieBudget;
    }

    public int getSodiumBudget() {
        return MAX_SODIUM_PER_DAY;
    }

    public int getSodiumBudgetPerMeal() {
        return MAX_SODIUM_PER_MEAL;
    }

    /**
     * The product is truncated by the int cast, not rounded. For example, a budget of 1800 gives
     * 225 per day, and 1800 × 0.03125 = 56.25 gives 56 per meal. A null budget gives null.
     */
    public Integer getCarbohydrateBudget() {
        return (dailyCalorieBudget == null) ? null
                : (int) (dailyCalorieBudget * MAX_CARBOHYDRATES_PER_DAY_MULTIPLIER);
    }

    public Integer getCarbohydrateBudgetPerMeal() {
        return (dailyCalorieBudget == null) ? null
                : (int) (dailyCalorieBudget * MAX_CARBOHYDRATES_PER_MEAL_MULTIPLIER);
    }
}
