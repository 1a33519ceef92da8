/*
 * Carries one recipe row's values unchanged: the constructor copies its arguments into final
 * fields and each getter hands one back, with no parsing, checks or defaults, so nulls pass
 * through as given.
 */
package com.solveren.android.foodlogging.recipes.models;

import java.util.Calendar;
import java.util.UUID;

/**
 * One row of the Recipe table, with its JSON columns still unparsed; RecipeLoader turns it into a
 * Recipe. The nutritional notes and feature date of the row are read by nothing, so not kept.
 */
public class RecipeItem {
    private final long searchDocumentId;
    private final UUID uuid;
    private final String name;
    private final String imageUrl;
    private final String description;
    /**
     * The JSON stays raw text here. It only fails where it is parsed, for example
     * RecipeStep.fromJsonObject throws JSONException on a missing description.
     */
    private final String ingredientsJson;
    private final String recipeStepsJson;
    private final String recipeCompositionJson;
    private final String tagCloudJson;
    /**
     * Kept as text. Recipe reads it as whole minutes and treats empty or non-numeric text as 0
     * minutes.
     */
    private final String preparationTime;
    private final int numberOfServings;
    /**
     * Fractional. Recipe rounds it for display, so 249.5 shows as 250.
     */
    private final double caloriesPerServing;
    private final Calendar publishDate;
    /**
     * Recipe exposes this as the attribution, which may be null.
     */
    private final String sourceBy;

    /**
     * nutritionalNotes and featureDate are accepted but not stored, so their values have no
     * effect. Many neighbouring arguments share a type, so swapped arguments still compile.
     */
    public RecipeItem(long searchDocumentId, UUID uuid, String name, String imageUrl, String description,
                      String nutritionalNotes, String ingredientsJson, String recipeStepsJson,
                      String recipeCompositionJson, String tagCloudJson, String preparationTime,
                      int numberOfServings, double caloriesPerServing, Calendar publishDate,
                      Calendar featureDate, String sourceBy) {
        this.searchDocumentId = searchDocumentId;
        this.uuid = uuid;
        this.name = name;
        this.imageUrl = imageUrl;
        this.description = description;
        this.ingredientsJson = ingredientsJson;
        this.recipeStepsJson = recipeStepsJson;
        this.recipeCompositionJson = recipeCompositionJson;
        this.tagCloudJson = tagCloudJson;
        this.preparationTime = preparationTime;
        this.numberOfServings = numberOfServings;
        this.caloriesPerServing = caloriesPerServing;
        // The caller's Calendar object itself is kept, so later changes to it show through
        // getPublishDate.
        this.publishDate = publishDate;
        this.sourceBy = sourceBy;
    }

    public long getSearchDocumentId() {
        return searchDocumentId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getIngredientsJson() {
        return ingredientsJson;
    }

    public String getRecipeStepsJson() {
        return recipeStepsJson;
    }

    public String getRecipeCompositionJson() {
        return recipeCompositionJson;
    }

    public String getTagCloudJson() {
        return tagCloudJson;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public int getNumberOfServings() {
        return numberOfServings;
    }

    public double getCaloriesPerServing() {
        return caloriesPerServing;
    }

    public Calendar getPublishDate() {
        return publishDate;
    }

    public String getSourceBy() {
        return sourceBy;
    }
}
