package com.solveren.android.foodlogging.feedback;

import android.content.Context;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.MealLoggingSummaryRow;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.calorific.TimeSlot;

import java.util.Calendar;
import java.util.List;

public class MealStreakCalculator {

  /**
   * Listed latest-first so that each day is scanned backwards in time, matching the walk back
   * through days.
   */
  public static final TimeSlot[] MEALS_IN_STREAK = new TimeSlot[] {
      TimeSlot.DINNER,
      TimeSlot.LUNCH,
      TimeSlot.BREAKFAST,
  };
  
  private final FoodEntriesTable foodEntriesTable;

  public MealStreakCalculator(final Context context) {
    this.foodEntriesTable = FoodEntriesTable.createInstance(context);
  }

  /**
   * Computes the current meal streak: the run of consecutively logged meals (dinner, lunch,
   * breakfast) over consecutive days, walking back from the most recent logged day. An
   * unlogged meal today does not break the streak while it is still empty.
   * 
   * @return current meal streak
   */
  public MealStreak computeMealStreak() {
    final Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());

    final List<MealLoggingSummaryRow> days = foodEntriesTable.getMealLoggingSummaries();
    final MealStreak streak = new MealStreak();
    
    boolean active = true;
    Calendar prevDateConsumed = null;
    
    for (final MealLoggingSummaryRow day : days) {
      
      // if there is a gap in days then the streak is broken
      if (prevDateConsumed != null) {
        // Any gap longer than one day stops the walk before this day's meals are counted.
        final int diff = DateUtils.getDayDifference(day.dateConsumed, prevDateConsumed);
        if (diff > 1) {
          active = false;
        }
      }
      prevDateConsumed = day.dateConsumed;
      
      // Example: today has only breakfast logged and yesterday has all three meals. Today's dinner
      // and lunch are skipped because nothing has been counted yet, which gives 1 + 3 = 4.
      for (int i = 0; i < MEALS_IN_STREAK.length && active; i++) {
        final TimeSlot meal = MEALS_IN_STREAK[i];
        if (day.loggedMeals.contains(meal)) {
          streak.addMealToStreak(day.dateConsumed, meal);
        }
        else {
          // a meal missing today does not break the streak as long as nothing has been counted yet
          final boolean isToday = SqlDateUtils.timestampsAreOnTheSameDay(day.dateConsumed, today);
          // Once any meal has been counted, a missing meal, even today, ends the streak.
          if (isToday && streak.getLength() == 0) {
            active = true;
          }
          else {
            active = false;
          }
        }
      }
      // A missing meal, or a gap in days, ends the scan. Older days are never examined.
      if (!active) {
        break;
      }
    }

    return streak;
  }
  
  public static class MealStreak {
    private Calendar startDate;
    private Calendar endDate;
    private int length;
    private TimeSlot startTimeSlot;
    private TimeSlot endTimeSlot;
    
    /**
     * Widens the range to cover this meal. On the same day, the start keeps the lowest ordinal and
     * the end keeps the highest, treating ordinal as order within the day.
     */
    public MealStreak addMealToStreak(final Calendar dateConsumed, final TimeSlot timeslot) {
      length++;
      
      // first check left hand edge of streak
      if (startDate == null || !startDate.before(dateConsumed)) {
        if (startDate != null && startDate.equals(dateConsumed)) {
          // reset the timeSlot to the earliest timeslot we are storing
          if (startTimeSlot == null || startTimeSlot.ordinal() > timeslot.ordinal()) {
            startTimeSlot = timeslot;
          }
        }
        else {
          startDate = dateConsumed;
          startTimeSlot = timeslot;
        }
      }
      
      // check the right hand side of the streak
      if (endDate == null || !endDate.after(dateConsumed)) {
        if (endDate != null && endDate.equals(dateConsumed)) {
          // reset the timeSlot to the maximum timeslot we are storing
          if (endTimeSlot == null || endTimeSlot.ordinal() < timeslot.ordinal()) {
            endTimeSlot = timeslot;
          }
        }
        else {
          endDate = dateConsumed;
          endTimeSlot = timeslot;
        }
      }
      
      return this;
    }
    
    public int getLength() {
      return length;
    }
    
    /**
     * True only for dinner, lunch or breakfast that falls within the start/end range inclusive,
     * comparing time slot ordinals on the boundary days.
     */
    public boolean isMealInStreak(final Calendar dateConsumed, final TimeSlot timeslot) {
      boolean result = false;
      
      if (length != 0) {
        
        // does this timeslot count towards the streak
        boolean mealInStreak = false;
        for (int i = 0; i < MEALS_IN_STREAK.length && !mealInStreak; i++) {
          if (MEALS_IN_STREAK[i] == timeslot) {
            mealInStreak = true;
          }
        }
        
        if (mealInStreak) {
          // is the date consumed after or on the start date
          if (!dateConsumed.before(startDate)) {
            // handle equal time
            if (!dateConsumed.equals(startDate) || timeslot.ordinal() >= startTimeSlot.ordinal()) {
              // is the date consumed before or on the end date
              if (!dateConsumed.after(endDate)) {
                // handle equal and timeslot 
                if (!dateConsumed.equals(endDate) || timeslot.ordinal() <= endTimeSlot.ordinal()) {
                  result = true;
                }
              }
            }
          }
        }
      }
      
      return result;
    }
  }
}
