/*
 * Immutable bundle of six calorie averages, one per colour for each of two windows. Jackson builds
 * it from the matching JSON keys and writes it back from the public fields. Nothing here computes,
 * checks or normalizes the values, so any range they fall in and whether the three colours add up
 * to a whole depend on whoever produces the JSON.
 */
package com.solveren.shared.loggedFoods.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class UserCalorieStats {
    /**
     * These three fields are the averages over the wider window. The class itself places no limit
     * on that window.
     */
    public final double greenCalorieAvgPct;
    public final double yellowCalorieAvgPct;
    public final double redCalorieAvgPct;
    /**
     * The window is fixed only by these names. The class stores whatever values it is given and
     * does not check that they cover 14 days.
     */
    public final double greenCalorieAvgPctInLast14Days;
    public final double yellowCalorieAvgPctInLast14Days;
    public final double redCalorieAvgPctInLast14Days;

    @JsonCreator
    public UserCalorieStats(@JsonProperty("greenCalorieAvgPct") double greenCalorieAvgPct,
                            @JsonProperty("yellowCalorieAvgPct") double yellowCalorieAvgPct,
                            @JsonProperty("redCalorieAvgPct") double redCalorieAvgPct,
                            @JsonProperty("greenCalorieAvgPctInLast14Days") double greenCalorieAvgPctInLast14Days,
                            @JsonProperty("yellowCalorieAvgPctInLast14Days") double yellowCalorieAvgPctInLast14Days,
                            @JsonProperty("redCalorieAvgPctInLast14Days") double redCalorieAvgPctInLast14Days) {
        this.greenCalorieAvgPct = greenCalorieAvgPct;
        this.yellowCalorieAvgPct = yellowCalorieAvgPct;
        this.redCalorieAvgPct = redCalorieAvgPct;
        this.greenCalorieAvgPctInLast14Days = greenCalorieAvgPctInLast14Days;
        this.yellowCalorieAvgPctInLast14Days = yellowCalorieAvgPctInLast14Days;
        this.redCalorieAvgPctInLast14Days = redCalorieAvgPctInLast14Days;
    }
}
