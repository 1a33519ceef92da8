/*
 * Receives one meal from JSON, either a skipped-meal flag or a list of food entries. Jackson fills
 * the private fields directly, and callers read them through getters whose names differ from the
 * JSON keys.
 */
package com.solveren.shared.loggedFoods.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.List;

/**
 * Fields are visible to Jackson and getters are hidden. The JSON keys are therefore didSkipMeal,
 * timeUpdated, time and meal, while the getters expose those same values as getIsSkippedMeal,
 * getTimeInserted, getDateConsumed and getTimeSlot. Renaming a field changes the JSON key.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class LogMealTaskIOS {

    private boolean didSkipMeal;
    private Calendar timeUpdated;
    @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    private Calendar time;
    private TimeSlot meal;
    private List<LogFoodEntryIOS> foodEntries;

    public boolean getIsSkippedMeal() { return didSkipMeal; }
    public Calendar getTimeInserted() { return timeUpdated; }
    public Calendar getDateConsumed() { return time; }
    public TimeSlot getTimeSlot() { return meal; }
    public List<LogFoodEntryIOS> getFoodEntries() { return foodEntries; }
}
