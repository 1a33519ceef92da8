/*
 * Groups the logged foods of one meal slot on one date and computes totals over them on demand.
 * Jackson serializes through the public getters, so the computed totals are written out next to
 * the stored values. The factories set isSkippedMeal to match whether a food list is given.
 */
package com.solveren.shared.loggedFoods.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.List;

public class LoggedMeal {
    @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    private Calendar dateConsumed;
    private TimeSlot timeSlot;
    private boolean isSkippedMeal;
    private List<LoggedFood> loggedFoods;

    // for jackson
    public LoggedMeal() { }

    public LoggedMeal(Calendar dateConsumed, TimeSlot timeSlot, boolean isSkippedMeal,
                      List<LoggedFood> loggedFoods) {
        this.dateConsumed = dateConsumed;
        this.timeSlot = timeSlot;
        this.isSkippedMeal = isSkippedMeal;
        this.loggedFoods = loggedFoods;
    }

    public static LoggedMeal getSkippedMeal(Calendar dateConsumed, TimeSlot timeSlot) {
        // A skipped meal has a null food list. Every total method checks for null and returns 0,
        // or null for the nutrient totals.
        return new LoggedMeal(dateConsumed, timeSlot, true, null);
    }

    public static LoggedMeal getLoggedMeal(Calendar dateConsumed, TimeSlot timeSlot,
                                           List<LoggedFood> loggedFoods) {
        return new LoggedMeal(dateConsumed, timeSlot, false, loggedFoods);
    }

    public Calendar getDateConsumed() { return dateConsumed; }
    public TimeSlot getTimeSlot() { return timeSlot; }
    public boolean getIsSkippedMeal() { return isSkippedMeal; }
    public List<LoggedFood> getLoggedFoods() { return loggedFoods; }

    /**
     * Sums the calories of every food, including any skipped-meal placeholder, which adds 0. For
     * example, foods of 100, 40 and 50 give 190.
     */
    public int getTotalCalories() {
        int total = 0;
        if (loggedFoods != null) {
            for (LoggedFood food : loggedFoods) {
                total += food.getCalories();
            }
        }
        return total;
    }

    /**
     * Returns null rather than 0 when no food has a sodium value, so "unknown" stays distinct from
     * "zero". Foods without a value are skipped. For example, 120.0, missing and 30.0 give 150.0.
     */
    public Double getTotalSodium() {
        Double total = null;
        if (loggedFoods != null) {
            for (LoggedFood food : loggedFoods) {
                if ((food.getNutritionBreakdown() != null) &&
                        (food.getNutritionBreakdown().sodium != null)) {
                    if (total == null) {
                        total = 0.0;
                    }
                    total += food.getNutritionBreakdown().sodium;
                }
            }
        }
        return total;
    }

    /**
     * Follows the same null-until-found rule as getTotalSodium, but applies it to carbohydrate.
     */
    public Double getTotalCarbohydrates() {
        Double total = null;
        if (loggedFoods != null) {
            for (LoggedFood food : loggedFoods) {
                if ((food.getNutritionBreakdown() != null) &&
                        (food.getNutritionBreakdown().carbohydrate != null)) {
                    if (total == null) {
                        total = 0.0;
                    }
                    total += food.getNutritionBreakdown().carbohydrate;
                }
            }
        }
        return total;
    }

    /**
     * These totals group each food by its foodType and add its whole calorie count. They do not
     * use the per-food greenCalories, yellowCalories or redCalories fields. For example, GREEN
     * 100, GREEN 40 and RED 50 give green 140 and red 50.
     */
    public int getGreenCalories() { return getCaloriesForFoodType(FoodType.GREEN); }
    public int getYellowCalories() { return getCaloriesForFoodType(FoodType.YELLOW); }
    public int getRedCalories() { return getCaloriesForFoodType(FoodType.RED); }

    @JsonIgnore
    public int getCaloriesForFoodType(FoodType type) {
        int total = 0;
        if (loggedFoods != null) {
            for (LoggedFood food : loggedFoods) {
                // A food whose type is null, such as a skipped-meal entry, matches none of the
                // three colours.
                if (food.getFoodType() == type) {
                    total += food.getCalories();
                }
            }
        }
        return total;
    }
}
