/*
 * Message variant tied to one logged meal, tagged MEAL_MESSAGE in the parent's messageType
 * property. The full constructor fills the shared message fields through the parent, plus the meal
 * day, time slot and meal access code. Calorie budget and the logged meal start empty and are
 * attached later through their setters.
 */
package com.solveren.shared.messaging.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.solveren.shared.loggedFoods.model.LoggedMeal;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.UUID;

@JsonTypeName("MEAL_MESSAGE")
public class UserMealMessage extends UserMessage {

    // Meal information
    @JsonFormat(shape= JsonFormat.Shape.STRING, pattern="yyyy-MM-dd")
    private Calendar mealDate;
    /**
     * Kept as raw text. getTimeSlot converts it through TimeSlot.safeValueOf on each read, so that
     * getter returns a TimeSlot rather than this string.
     */
    private String timeSlot;
    private String mealAccessCode;
    private Integer calorieBudget;
    private LoggedMeal loggedMeal;

    /**
     * Used when Jackson builds the object, since no constructor here is marked as a creator.
     */
    public UserMealMessage(){
        super();
    }

    public UserMealMessage(UUID uuid, String fromAccessCode, String toAccessCode, String message,
                           String imageURL, boolean isRead, Calendar timeCreated,
                           Calendar mealDate, String timeSlot, String mealAccessCode) {
        super(uuid, fromAccessCode, toAccessCode, message, imageURL, isRead, timeCreated);
        this.mealDate = mealDate;
        this.timeSlot = timeSlot;
        this.mealAccessCode = mealAccessCode;
        this.calorieBudget = null;
        this.loggedMeal = null;
    }

    public Calendar getMealDate() {
        return mealDate;
    }

    public TimeSlot getTimeSlot() {
        return TimeSlot.safeValueOf(timeSlot);
    }

    public String getMealAccessCode() {
        return mealAccessCode;
    }

    public Integer getCalorieBudget() {
        return calorieBudget;
    }

    public LoggedMeal getLoggedMeal() {
        return loggedMeal;
    }

    public void setCalorieBudget(Integer calorieBudget) {
        this.calorieBudget = calorieBudget;
    }

    public void setLoggedMeal(LoggedMeal loggedMeal) {
        this.loggedMeal = loggedMeal;
    }
}
