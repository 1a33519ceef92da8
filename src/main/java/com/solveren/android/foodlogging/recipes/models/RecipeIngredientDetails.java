package com.solveren.android.foodlogging.recipes.models;

import com.solveren.android.foodlogging.models.DisplayableFood;
import com.lorbebex.calorific.FoodType;

import java.util.UUID;

/**
 * A recipe ingredient together with the food it refers to, which gives its name and color.
 */
public class RecipeIngredientDetails {
    private final RecipeIngredient ingredient;
    private final DisplayableFood food;

    public RecipeIngredientDetails(RecipeIngredient ingredient, DisplayableFood food) {
        this.ingredient = ingredient;
        this.food = food;
    }

    /**
     * The uuid the recipe names, which may be a food category's.
     */
    public UUID getUuid() {
        return ingredient.getFoodUuid();
    }

    public String getName() {
        return food.getName();
    }

    public FoodType getColor() {
        return food.getColor();
    }

    /**
     * Calories per serving of the recipe.
     */
    public int getCalories() {
        return ingredient.getCalories();
    }
}
