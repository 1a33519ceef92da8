/*
 * Holds one date's meals, keyed by time slot, together with the calorie budget for that day. The
 * nutrient budget getters build a fresh NutrientBudgetCalculator from that budget on each call, so
 * the budgets always follow the current budget value.
 */
package com.solveren.shared.loggedFoods.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.Map;

public class LoggedMealDay {
    @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    private Calendar date;
    private Integer calorieBudget;
    private Map<TimeSlot, LoggedMeal> loggedMeals;

    // for jackson
    public LoggedMealDay() { }

    public LoggedMealDay(Calendar date, Integer calorieBudget,
                         Map<TimeSlot, LoggedMeal> loggedMeals) {
        this.date = date;
        this.calorieBudget = calorieBudget;
        this.loggedMeals = loggedMeals;
    }

    public Calendar getDate() { return date; }
    public Integer getCalorieBudget() { return calorieBudget; }
    /**
     * The sodium budget is a fixed daily value that does not depend on calorieBudget. The
     * carbohydrate budget below is null when calorieBudget is null. For example, a budget of 2000
     * gives a carbohydrate budget of 250.
     */
    public Integer getSodiumBudget() {
        NutrientBudgetCalculator calculator = new NutrientBudgetCalculator(calorieBudget);
        return calculator.getSodiumBudget();
    }
    public Integer getCarbohydrateBudget() {
        NutrientBudgetCalculator calculator = new NutrientBudgetCalculator(calorieBudget);
        return calculator.getCarbohydrateBudget();
    }
    public Map<TimeSlot, LoggedMeal> getLoggedMeals() { return loggedMeals; }
}
