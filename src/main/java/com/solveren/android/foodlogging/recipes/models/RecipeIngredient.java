package com.solveren.android.foodlogging.recipes.models;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a recipe's composition: the master food (or food category) and the calories it
 * adds to one serving.
 */
public class RecipeIngredient {
    private final UUID foodUuid;
    private final int calories;

    public RecipeIngredient(UUID foodUuid, int calories) {
        this.foodUuid = foodUuid;
        this.calories = calories;
    }

    /**
     * Expects {"foodUuid": "...", "calories": 120}; a missing key throws JSONException.
     */
    public static RecipeIngredient fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new RecipeIngredient(UUID.fromString(jsonObject.getString("foodUuid")), jsonObject.getInt("calories"));
    }

    public UUID getFoodUuid() {
        return foodUuid;
    }

    public int getCalories() {
        return calories;
    }
}
