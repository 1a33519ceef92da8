/*
 * Captures a user's starting and latest weight, and computes the relative change between them. It
 * can be built directly, or from an ordered weigh-in list, which gives null when there is no data.
 */
package com.solveren.shared.profiles.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

public class UserWeightChange
{
    public final float initialWeightInKg;
    public final float currentWeightInKg;
    
    @JsonCreator
    public UserWeightChange(@JsonProperty("initialWeightInKg") float initialWeightInKg,
                            @JsonProperty("currentWeightInKg") float currentWeightInKg)
    {
        this.initialWeightInKg = initialWeightInKg;
        this.currentWeightInKg = currentWeightInKg;
    }
    
    @Nullable
    public static UserWeightChange changeFromWeighIns(List<UserWeighIn> weighIns)
    {
        if (weighIns == null || weighIns.isEmpty()) {
            return null;
        }
        else {
            // The list is taken to be in chronological order: the first element supplies the
            // initial weight and the last supplies the current one. With a single element, both
            // values are the same and the change is zero.
            float initialWeightInKg = weighIns.get(0).getWeightInKg();
            float currentWeightInKg = weighIns.get(weighIns.size() - 1).getWeightInKg();
            
            return new UserWeightChange(initialWeightInKg, currentWeightInKg);
        }
    }
    
    public float getWeightChangePercent() 
    {
        // Returns a fraction, not a value scaled by 100. For example, going from 80 to 76 kg gives
        // (76 - 80) / 80 = -0.05. Because this is float division, an initial weight of 0 yields
        // infinity or NaN instead of throwing.
        return (this.currentWeightInKg - this.initialWeightInKg) / this.initialWeightInKg;
    }
}
