/*
 * Immutable snapshot of a calorie-budget profile as sent by an iOS client, covering budget,
 * activity level, goals and body measurements. Jackson builds it through the annotated
 * constructor. Gender arrives as a string and is converted into the shared enum, while every other
 * field is stored as received.
 */
package com.solveren.shared.profiles.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import java.util.Calendar;

/**
 * Serialization writes only the public final fields below, so gender goes out as the enum, not as
 * the original iOS string.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class UserProfileIOS
{
    /**
     * The numeric fields are primitives. A value missing from the JSON therefore becomes 0 rather
     * than null, and a zero cannot be told apart from an omitted value.
     */
    public final int calorieBudget;
    public final UserProfile.ActivityLevel activityLevel;
    public final float targetWeightKg;
    public final int waterGoal;
    public final UserProfile.Gender gender; // String from iOS
    public final float weightInKg;
    public final Calendar time;
    public final float heightInCm;
    public final float weightLossGoal;
    public final int ageInYears;
    
    @JsonCreator
    public UserProfileIOS(
            @JsonProperty("calorieBudget") int calorieBudget,
            @JsonProperty("activityLevel") UserProfile.ActivityLevel activityLevel,
            @JsonProperty("targetWeightKg") float targetWeightKg,
            @JsonProperty("waterGoal") int waterGoal,
            @JsonProperty("gender") String genderString,
            @JsonProperty("weightInKg") float weightInKg,
            @JsonProperty("time") Calendar time,
            @JsonProperty("heightInCm") float heightInCm,
            @JsonProperty("weightLossGoal") float weightLossGoal,
            @JsonProperty("ageInYears") int ageInYears)
    {
        this.calorieBudget = calorieBudget;
        this.activityLevel = activityLevel;
        this.targetWeightKg = targetWeightKg;
        this.waterGoal = waterGoal;
        // The conversion from string to enum is delegated to UserProfile.Gender.parseString, so
        // how unknown or null strings are handled depends on that method.
        this.gender = UserProfile.Gender.parseString(genderString);
        this.weightInKg = weightInKg;
        this.time = time;
        this.heightInCm = heightInCm;
        this.weightLossGoal = weightLossGoal;
        this.ageInYears = ageInYears;
    }
}
