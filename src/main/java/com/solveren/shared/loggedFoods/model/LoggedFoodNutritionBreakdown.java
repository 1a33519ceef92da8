/*
 * Carries optional sodium and carbohydrate amounts for one logged food. Either value may be null
 * when not known. Unknown JSON keys are skipped, so a larger nutrient object can be read into just
 * these two values.
 */
package com.solveren.shared.loggedFoods.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoggedFoodNutritionBreakdown {
    public final Double sodium;
    public final Double carbohydrate;

    @JsonCreator
    public LoggedFoodNutritionBreakdown(@JsonProperty("sodium") Double sodium,
                                        @JsonProperty("carbohydrate") Double carbohydrate) {
        this.sodium = sodium;
        this.carbohydrate = carbohydrate;
    }
}
