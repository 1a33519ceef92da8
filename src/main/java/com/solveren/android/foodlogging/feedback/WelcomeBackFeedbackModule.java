/*
 * Greets a user returning after an empty previous day. It has a fixed priority of 600, which beats
 * the 300 or 400 of the meal streak module in the same exclusive group.
 */
package com.solveren.android.foodlogging.feedback;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class WelcomeBackFeedbackModule extends FeedbackModule {

  @Override
  protected boolean doesInputApply(FeedbackModuleInput input) {
    boolean showFeedback = false;

    // Applies only from training day 2 onward, for a meal dated today by the current clock. The
    // previous food day must be empty, and every other slot of the current day must have no
    // entries. The &= in the loop keeps the result false once any other slot has entries, while
    // the meal's own slot is never checked.
    if (input.dayOfTraining >= 2) {
      if (SqlDateUtils.timestampsAreOnTheSameDay(input.mealDateConsumed, Calendar.getInstance())) {

        if (input.previousFoodDay.isEmpty()) {
          showFeedback = true;

          for (final TimeSlot timeSlot : TimeSlot.values()) {
            if (timeSlot != input.mealTimeSlot) {
              showFeedback &= input.currentFoodDay.getFoodEntriesForTimeSlot(timeSlot).isEmpty();
            }
          }
        }
      }
    }

    return showFeedback;
  }

  @Override
  protected int getPriorityForInput(FeedbackModuleInput input) {
    return 600;
  }

  @Override
  public int getIllustration() {
    return R.drawable.meal_feedback_welcome_back_illustration;
  }

  @Override
  public int getIcon() {
    return R.drawable.meal_feedback_welcome_back_icon;
  }

  @Override
  public String getHeadline() {
    return context.getString(R.string.welcome_back_feedback_headline);
  }

  @Override
  public String getSmallText() {
    return context.getString(R.string.welcome_back_feedback_headline);
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public int getDialogHeadlineResId() {
    return 0;
  }

  @Override
  public int getDialogTextResId() {
    return 0;
  }

}
