package com.solveren.android.foodlogging.recipes.models;

import android.content.Context;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A recipe ready for display: its row plus the parsed steps, ingredient lines and the composition
 * of one serving by food.
 */
public class Recipe {
    private static final int MINUTES_PER_HOUR = 60;

    private final RecipeItem recipeItem;
    private final List<RecipeStep> preparationSteps;
    private final List<String> ingredients;
    private final List<RecipeIngredientDetails> composition;

    public Recipe(RecipeItem recipeItem, List<RecipeStep> preparationSteps, List<String> ingredients,
                  List<RecipeIngredientDetails> composition) {
        this.recipeItem = recipeItem;
        this.preparationSteps = preparationSteps;
        this.ingredients = ingredients;
        this.composition = composition;
    }

    public UUID getUuid() {
        return recipeItem.getUuid();
    }

    public String getRecipeName() {
        return recipeItem.getName();
    }

    public String getDescription() {
        return recipeItem.getDescription();
    }

    public String getImageUrl() {
        return recipeItem.getImageUrl();
    }

    public boolean hasImage() {
        return !StringUtils.isEmpty(recipeItem.getImageUrl());
    }

    /**
     * Who the recipe is by, or null.
     */
    public String getAttribution() {
        return recipeItem.getSourceBy();
    }

    public int getNumberOfServings() {
        return recipeItem.getNumberOfServings();
    }

    /**
     * Rounded to whole calories.
     */
    public int getCaloriesPerServing() {
        return (int) Math.round(recipeItem.getCaloriesPerServing());
    }

    public Calendar getPublishDate() {
        return recipeItem.getPublishDate();
    }

    public List<String> getIngredients() {
        return ingredients;
    }

    public List<RecipeStep> getPreparationSteps() {
        return preparationSteps;
    }

    public List<RecipeIngredientDetails> getComposition() {
        return composition;
    }

    /**
     * Calories of one serving that come from ingredients of this color.
     */
    public int getCaloriesForFoodType(FoodType foodType) {
        int calories = 0;
        for (RecipeIngredientDetails ingredient : composition) {
            if (ingredient.getColor() == foodType) {
                calories += ingredient.getCalories();
            }
        }
        return calories;
    }

    /**
     * Share of one serving's ingredient calories from this color, 0 to 100, truncated. A recipe
     * without ingredient calories gives 0.
     */
    public int getPercentOfFoodType(FoodType foodType) {
        int totalCalories = 0;
        for (RecipeIngredientDetails ingredient : composition) {
            totalCalories += ingredient.getCalories();
        }
        if (totalCalories <= 0) {
            return 0;
        }
        return getCaloriesForFoodType(foodType) * 100 / totalCalories;
    }

    public int getPercentGreen() {
        return getPercentOfFoodType(FoodType.GREEN);
    }

    /**
     * The preparation time is stored in minutes. Below an hour it is shown in minutes, e.g. "45";
     * from an hour on in hours, e.g. "1.5".
     */
    public String getTotalPreparationTimeText() {
        int minutes = getPreparationTimeInMinutes();
        if (minutes < MINUTES_PER_HOUR) {
            return Integer.toString(minutes);
        }
        double hours = minutes / (double) MINUTES_PER_HOUR;
        if (minutes % MINUTES_PER_HOUR == 0) {
            return Integer.toString(minutes / MINUTES_PER_HOUR);
        }
        return String.format(Locale.getDefault(), "%.1f", hours);
    }

    public String getTotalPreparationTimeUnitText(Context context) {
        int minutes = getPreparationTimeInMinutes();
        int unitResId;
        if (minutes < MINUTES_PER_HOUR) {
            unitResId = minutes == 1 ? R.string.abbreviated_unit_minute : R.string.abbreviated_unit_minutes;
        } else {
            unitResId = minutes == MINUTES_PER_HOUR ? R.string.abbreviated_unit_hour : R.string.abbreviated_unit_hours;
        }
        return context.getString(unitResId);
    }

    /**
     * An empty or non-numeric preparation time counts as 0 minutes.
     */
    private int getPreparationTimeInMinutes() {
        String preparationTime = recipeItem.getPreparationTime();
        if (StringUtils.isEmpty(preparationTime)) {
            return 0;
        }
        try {
            return Integer.parseInt(preparationTime.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
