/*
 * Gathers everything logged for one date: calorie budget, meals, exercises, step counts, web
 * tasks, weigh-ins, and blood pressure and glucose readings. It is a bean with a no-argument
 * constructor and getters only, so its values come either from the full constructor or from a
 * framework filling the fields.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry;
import com.solveren.shared.bloodpressure.model.BloodPressureLogEntry;
import com.solveren.shared.loggedExercises.model.LoggedExercise;
import com.solveren.shared.loggedFoods.model.LoggedMealDay;
import com.solveren.shared.loggedStepCounts.model.LoggedStepCount;
import com.solveren.shared.loggedWebTasks.model.LoggedWebTask;
import com.solveren.shared.profiles.model.UserWeighIn;

import java.util.Calendar;
import java.util.List;

public class LoggedDay {
    /**
     * Written as a date-only string. Because the annotation names no timezone, the day is computed
     * in the mapper's configured zone rather than the calendar's own, so a late-evening calendar
     * can print as a different day.
     */
    @JsonFormat(pattern="yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    private Calendar date;

    /**
     * Boxed, so a day without a budget can hold null rather than zero.
     */
    private Integer calorieBudget;
    private LoggedMealDay mealData;
    private List<LoggedExercise> exercises;
    private LoggedStepCount stepCountData;
    private List<LoggedWebTask> webTasks;
    /**
     * Kept separate from the weighIns list for this day.
     */
    private UserWeighIn previousWeighIn;
    private List<UserWeighIn> weighIns;
    private List<BloodPressureLogEntry> bloodPressureLog;
    private List<BloodGlucoseLogEntry> bloodGlucoseLog;


    /**
     * No-argument constructor for frameworks; every field stays null until something fills it.
     */
    public LoggedDay (){}

    public LoggedDay(Calendar date,
                     Integer calorieBudget,
                     LoggedMealDay mealData,
                     List<LoggedExercise> exercises,
                     LoggedStepCount stepCountData,
                     List<LoggedWebTask> webTasks,
                     UserWeighIn previousWeighIn,
                     List<UserWeighIn> weighIns,
                     List<BloodPressureLogEntry> bloodPressureLog,
                     List<BloodGlucoseLogEntry> bloodGlucoseLog) {
        // Lists and nested objects are stored as given, not copied, so later changes to the
        // caller's lists show through the getters.
        this.date = date;
        this.calorieBudget = calorieBudget;
        this.mealData = mealData;
        this.exercises = exercises;
        this.stepCountData = stepCountData;
        this.webTasks = webTasks;
        this.previousWeighIn = previousWeighIn;
        this.weighIns = weighIns;
        this.bloodPressureLog = bloodPressureLog;
        this.bloodGlucoseLog = bloodGlucoseLog;
    }

    public Calendar getDate() {
        return date;
    }

    public Integer getCalorieBudget() {
        return calorieBudget;
    }

    public LoggedMealDay getMealData() {
        return mealData;
    }

    public List<LoggedExercise> getExercises() {
        return exercises;
    }

    public LoggedStepCount getStepCountData() {
        return stepCountData;
    }

    public List<LoggedWebTask> getWebTasks() {
        return webTasks;
    }

    public UserWeighIn getPreviousWeighIn() {
        return previousWeighIn;
    }

    public List<UserWeighIn> getWeighIns() {
        return weighIns;
    }

    public List<BloodPressureLogEntry> getBloodPressureLog() {
        return bloodPressureLog;
    }

    public List<BloodGlucoseLogEntry> getBloodGlucoseLog() {
        return bloodGlucoseLog;
    }
}
