package com.solveren.android.foodlogging.recipes.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One preparation step; steps are shown in the order the recipe lists them.
 */
public class RecipeStep {
    private final String description;

    public RecipeStep(String description) {
        this.description = description;
    }

    /**
     * Expects {"description": "..."}; a missing key throws JSONException.
     */
    public static RecipeStep fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new RecipeStep(jsonObject.getString("description"));
    }

    public String getDescription() {
        return description;
    }
}
