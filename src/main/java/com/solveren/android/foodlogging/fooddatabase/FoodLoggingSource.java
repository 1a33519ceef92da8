/*
 * Records where a logged food came from: the master, category or custom food, or the recipe, plus
 * its result-list position, whether it was a recent result, and the barcode or query. Every setter
 * returns this, so a source can be built in one chained expression, as FoodSearch does for each
 * result. copyWithNewResultListPosition derives a copy that differs only in position.
 * copyToFoodEntryExtraDataMap exports part of the record into a string map.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.common.utils.CollectionUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class FoodLoggingSource implements Serializable
{
    private UUID masterFoodUuid;
    private UUID categoryMasterFoodUuid;
    private UUID customFoodUuid;
    private UUID recipeUuid;
    private Integer resultListPosition;
    /**
     * Defaults to false; setRecentResult can only set it to true, and nothing clears it.
     */
    private boolean isRecentResult;
    private String barcode;
    private String query;

    public FoodLoggingSource setMasterFoodUuid(UUID masterFoodUuid)
    {
        this.masterFoodUuid = masterFoodUuid;
        return this;
    }

    public FoodLoggingSource setCategoryMasterFoodUuid(UUID categoryMasterFoodUuid)
    {
        this.categoryMasterFoodUuid = categoryMasterFoodUuid;
        return this;
    }

    public FoodLoggingSource setCustomFoodUuid(UUID customFoodUuid)
    {
        this.customFoodUuid = customFoodUuid;
        return this;
    }

    public FoodLoggingSource setRecipeUuid(UUID recipeUuid)
    {
        this.recipeUuid = recipeUuid;
        return this;
    }

    public FoodLoggingSource setResultListPosition(Integer resultListPosition)
    {
        this.resultListPosition = resultListPosition;
        return this;
    }

    public FoodLoggingSource setRecentResult()
    {
        isRecentResult = true;
        return this;
    }

    public FoodLoggingSource setBarcode(String barcode)
    {
        this.barcode = barcode;
        return this;
    }

    public FoodLoggingSource setQuery(String query)
    {
        this.query = query;
        return this;
    }

    /**
     * Decided only by customFoodUuid; the master-food and recipe fields do not affect the answer.
     */
    public boolean isCustomFood()
    {
        return customFoodUuid != null;
    }

    public UUID getMasterFoodUuid()
    {
        return masterFoodUuid;
    }

    public UUID getCategoryMasterFoodUuid()
    {
        return categoryMasterFoodUuid;
    }

    public UUID getCustomFoodUuid()
    {
        return customFoodUuid;
    }

    public UUID getRecipeUuid()
    {
        return recipeUuid;
    }

    public Integer getResultListPosition()
    {
        return resultListPosition;
    }

    public boolean isRecentResult()
    {
        return isRecentResult;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public String getQuery()
    {
        return query;
    }

    /**
     * Rebuilds the object through the same chained setters. Example: a source at position 2 copied
     * with 5 keeps every UUID, the barcode and the query, and ends at position 5.
     */
    public FoodLoggingSource copyWithNewResultListPosition(int newResultListPosition)
    {
        FoodLoggingSource result = new FoodLoggingSource()
                .setMasterFoodUuid(masterFoodUuid)
                .setCategoryMasterFoodUuid(categoryMasterFoodUuid)
                .setCustomFoodUuid(customFoodUuid)
                .setRecipeUuid(recipeUuid)
                .setResultListPosition(newResultListPosition)
                .setBarcode(barcode)
                .setQuery(query);
        // The recent flag needs this branch because setRecentResult takes no argument and can only
        // turn the flag on.
        if (isRecentResult)
        {
            result = result.setRecentResult();
        }

        return result;
    }

    /**
     * Writes only four entries, under the keys barcode, query, resPos and recent. The four UUID
     * fields are not written, so this map alone cannot identify the food.
     */
    public void copyToFoodEntryExtraDataMap(Map<String, String> foodEntryMap)
    {
        CollectionUtils.nullSafeStringMapPut(foodEntryMap, "barcode", barcode);

        CollectionUtils.nullSafeStringMapPut(foodEntryMap, "query", query);

        CollectionUtils.nullSafeStringMapPut(foodEntryMap, "resPos", resultListPosition);

        CollectionUtils.nullSafeStringMapPut(foodEntryMap, "recent", isRecentResult);
    }
}
