/*
 * Holds one logged food, or a placeholder for a skipped meal, tagged with the Platform it came
 * from. It has no Jackson annotations on the class. Serialized names therefore come from the
 * public getters, and the no-argument constructor lets Jackson create an empty instance when
 * reading. The two static factories are the intended ways to build one, and each fixes the
 * isSkippedMeal flag.
 */
package com.solveren.shared.loggedFoods.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.solveren.shared.Platform;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.UUID;

public class LoggedFood {
    private Platform source;
    private Calendar timeInserted;
    /**
     * dateConsumed is read and written as a yyyy-MM-dd string, so any time of day is dropped.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    private Calendar dateConsumed;
    private UUID masterFoodUuid;
    private UUID customFoodUuid;
    private TimeSlot timeSlot;
    private FoodType foodType;
    private int calories;
    private int greenCalories;
    private int yellowCalories;
    private int redCalories;
    private String foodName;
    private boolean isSkippedMeal;
    private boolean isRecipe;
    private String servingsText;
    private LoggedFoodNutritionBreakdown nutritionBreakdown;

    // for jackson
    public LoggedFood() { }

    /**
     * Parameters are positional and several share a type: two UUIDs, four ints and two booleans.
     * Passing them in the wrong order still compiles, so callers are better served by the
     * factories below.
     */
    public LoggedFood(Platform source, Calendar timeInserted, Calendar dateConsumed, UUID masterFoodUuid,
                      UUID customFoodUuid, TimeSlot timeSlot, FoodType foodType, int calories,
                      int greenCalories, int yellowCalories, int redCalories, String foodName,
                      boolean isSkippedMeal, boolean isRecipe, String servingsText,
                      LoggedFoodNutritionBreakdown nutritionBreakdown) {
        this.source = source;
        this.timeInserted = timeInserted;
        this.dateConsumed = dateConsumed;
        this.masterFoodUuid = masterFoodUuid;
        this.customFoodUuid = customFoodUuid;
        this.timeSlot = timeSlot;
        this.foodType = foodType;
        this.calories = calories;
        this.greenCalories = greenCalories;
        this.yellowCalories = yellowCalories;
        this.redCalories = redCalories;
        this.foodName = foodName;
        this.isSkippedMeal = isSkippedMeal;
        this.isRecipe = isRecipe;
        this.servingsText = servingsText;
        this.nutritionBreakdown = nutritionBreakdown;
    }

    /**
     * A skipped meal carries no food data. Its UUIDs, food type, name, servings text and breakdown
     * are null, its calories are 0 and isRecipe is false. LoggedMeal sums over such an entry
     * therefore add nothing to any total.
     */
    public static LoggedFood getSkippedMeal(Platform source, Calendar timeInserted, Calendar dateConsumed, TimeSlot timeSlot) {
        return new LoggedFood(source, timeInserted, dateConsumed, null, null, timeSlot, null, 0,
                0, 0, 0, null, true, false, null,
                null);
    }

    /**
     * The parameter order differs from the constructor: isRecipe comes before foodName and
     * servingsText here, and the call below puts them back in constructor order. isSkippedMeal is
     * always false.
     */
    public static LoggedFood getLoggedFoodEntry(Platform source, Calendar timeInserted, Calendar dateConsumed,
                                                UUID masterFoodUuid, UUID customFoodUuid, TimeSlot timeSlot, FoodType foodType,
                                                int calories, int greenCalories, int yellowCalories, int redCalories, boolean isRecipe,
                                                String foodName, String servingsText, LoggedFoodNutritionBreakdown nutritionBreakdown) {
        return new LoggedFood(source, timeInserted, dateConsumed, masterFoodUuid, customFoodUuid, timeSlot, foodType, calories,
                greenCalories, yellowCalories, redCalories, foodName, false, isRecipe, servingsText, nutritionBreakdown);
    }

    public Platform getSource() { return source; }
    public Calendar getTimeInserted() { return timeInserted; }
    public Calendar getDateConsumed() { return dateConsumed; }
    public UUID getMasterFoodUuid() { return masterFoodUuid; }
    public UUID getCustomFoodUuid() { return customFoodUuid; }
    public TimeSlot getTimeSlot() { return timeSlot; }
    public FoodType getFoodType() { return foodType; }
    public int getCalories() { return calories; }
    public int getGreenCalories() { return greenCalories; }
    public int getYellowCalories() { return yellowCalories; }
    public int getRedCalories() { return redCalories; }
    public String getFoodName() { return foodName; }
    public String getServingsText() { return servingsText; }
    /**
     * The getter name decides the JSON key, so this appears as isSkippedMeal, and getIsRecipe as
     * isRecipe.
     */
    public boolean getIsSkippedMeal() { return isSkippedMeal; }
    public boolean getIsRecipe() { return isRecipe; }
    public LoggedFoodNutritionBreakdown getNutritionBreakdown() { return nutritionBreakdown; }
}
