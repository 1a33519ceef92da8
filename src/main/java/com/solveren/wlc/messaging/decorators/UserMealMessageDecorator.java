/*
 * Extends the base message wrapper with meal data: the food day logged for the meal's date, plus
 * the meal date, time slot and meal access code read from the wrapped meal message.
 */
package com.solveren.wlc.messaging.decorators;

import android.content.Context;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.shared.messaging.model.UserMealMessage;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;

public class UserMealMessageDecorator extends UserMessageDecorator {

  private UserMealMessage mealMessage;

  private FoodDay foodDay;

  public UserMealMessageDecorator(Context context, UserMealMessage mealMessage) {
    super(context, mealMessage);
    this.mealMessage = mealMessage;

    // The food day is looked up once, at construction, and getFoodDay returns this stored result
    // rather than querying the table again.
    FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);
    foodDay = foodEntriesTable.getFoodDay(mealMessage.getMealDate());
  }

  public FoodDay getFoodDay() {
    return foodDay;
  }

  public Calendar getMealDate() {
    return mealMessage.getMealDate();
  }

  public TimeSlot getTimeSlot() {
    return mealMessage.getTimeSlot();
  }

  public String getMealAccessCode() {
    return mealMessage.getMealAccessCode();
  }
}
