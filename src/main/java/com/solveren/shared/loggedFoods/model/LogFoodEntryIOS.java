/*
 * Reads one food entry from JSON and works out display values from its free-form extraDataJson
 * node. Jackson supplies the raw fields through the constructor. The constructor then fills the
 * derived fields by calling the private helpers, each of which reads units and extraDataJson. The
 * derived fields are public, so they are written out next to the raw ones.
 */
package com.solveren.shared.loggedFoods.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.UUIDDeserializer;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.UUID;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class LogFoodEntryIOS {
    public final Calendar timeInserted;
    @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    public final Calendar dateConsumed;
    public final TimeSlot timeSlot;
    @JsonDeserialize(using = UUIDDeserializer.class)
    public final UUID foodUuid;
    public final FoodType foodType;
    public final int calories; // TODO: Why is this a separate value?
    public final String foodName;
    public final String units;
    /**
     * extraDataJson must not be null, because every derived value below calls methods on it during
     * construction.
     */
    public final JsonNode extraDataJson;

    // for convenience
    public final String servingsText;
    public final boolean isRecipe;
    public final int greenCalories;
    public final int yellowCalories;
    public final int redCalories;

    @JsonCreator
    public LogFoodEntryIOS(@JsonProperty("timeInserted") Calendar timeInserted,
                           @JsonProperty("dateConsumed") Calendar dateConsumed,
                           @JsonProperty("timeSlot") TimeSlot timeSlot,
                           @JsonProperty("foodUuid") UUID foodUuid,
                           @JsonProperty("foodType") FoodType foodType,
                           @JsonProperty("calories") int calories,
                           @JsonProperty("foodName") String foodName,
                           @JsonProperty("units") String units,
                           @JsonProperty("extraDataJson") JsonNode extraDataJson) {
        this.timeInserted = timeInserted;
        this.dateConsumed = dateConsumed;
        this.timeSlot = timeSlot;
        this.foodUuid = foodUuid;
        this.foodType = foodType;
        this.calories = calories;
        this.foodName = foodName;
        this.units = units;
        this.extraDataJson = extraDataJson;

        // These calls have to come after units and extraDataJson are assigned, because the helpers
        // read those fields. If they ran earlier, the helpers would see null.
        this.servingsText = getServingsText();
        this.isRecipe = getIsRecipe();
        this.greenCalories = getCaloriesForType("greenCalories");
        this.yellowCalories = getCaloriesForType("yellowCalories");
        this.redCalories = getCaloriesForType("redCalories");
    }

    /**
     * An entry counts as a recipe only when foodDataSource has the text RECIPES and all three
     * colour calorie keys hold non-null values. A recipe entry with a missing key therefore reads
     * as not a recipe.
     */
    private boolean getIsRecipe() {
        JsonNode data = this.extraDataJson;
        return data.has("foodDataSource") &&
                data.get("foodDataSource").asText().equals("RECIPES") &&
                data.hasNonNull("greenCalories") &&
                data.hasNonNull("yellowCalories") &&
                data.hasNonNull("redCalories");
    }

    /**
     * Returns the text under "easy" when units is EASY. Otherwise, if preciseAmount is present, it
     * formats that amount to one decimal place followed by a unit label, and it returns an empty
     * string when neither case applies. For example, preciseAmount 2.0 with precise "cups" gives
     * "2.0 cups".
     */
    private String getServingsText() {
        String result = "";
        if (this.units != null && this.units.equals("EASY")) {
            result = this.extraDataJson.get("easy").asText();
        } else if (this.extraDataJson.has("preciseAmount")) {
            Double amount = this.extraDataJson.get("preciseAmount").asDouble();
            String units = "";
            // manualPrecise takes priority only when units is MANUAL. Otherwise precise is used,
            // and if neither key is present the label stays empty, which leaves the formatted text
            // ending in a space.
            if (this.units != null && this.units.equals("MANUAL") &&
                    this.extraDataJson.has("manualPrecise")) {
                units = this.extraDataJson.get("manualPrecise").asText();
            } else if (this.extraDataJson.has("precise")) {
                units = this.extraDataJson.get("precise").asText();
            }
            result = String.format("%1.1f %s", amount, units);
        }
        return result;
    }

    /**
     * Returns 0 when the key is absent or null. asInt(0) also falls back to 0 for a value it
     * cannot read as a number.
     */
    private int getCaloriesForType(String key) {
        int calories = 0;
        if (this.extraDataJson.hasNonNull(key)) {
            JsonNode data = this.extraDataJson;
            calories = data.get(key).asInt(calories);
        }
        return calories;
    }
}
