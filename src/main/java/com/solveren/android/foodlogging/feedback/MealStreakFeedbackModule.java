/*
 * Reports the user's current meal streak for a non-snack meal that lies inside that streak. The
 * streak is computed once in initialize, and the applicability check, the priority, the texts and
 * the illustration all read it.
 */
package com.solveren.android.foodlogging.feedback;

import android.content.Context;
import android.view.LayoutInflater;

import com.lorbebex.resources.R;

public class MealStreakFeedbackModule extends FeedbackModule {

  private MealStreakCalculator.MealStreak currentMealStreak;
  
  @Override
  public void initialize(final Context context, final LayoutInflater inflater, final FeedbackModuleInput input) {
    // For snack slots currentMealStreak stays null, which makes doesInputApply return false.
    if (!input.mealTimeSlot.isASnack()) {
      currentMealStreak = new MealStreakCalculator(context).computeMealStreak();
    }
    super.initialize(context, inflater, input);
  }

  @Override
  protected boolean doesInputApply(FeedbackModuleInput input) {
    return (currentMealStreak != null && currentMealStreak.getLength() > 0) 
      && currentMealStreak.isMealInStreak(input.mealDateConsumed, input.mealTimeSlot);
  }

  @Override
  protected int getPriorityForInput(FeedbackModuleInput input) {
    ensureInitializeHasBeenCalled();
    
    final int streakLength = currentMealStreak.getLength();
    // Streaks of up to 5 meals, and every multiple of 25, score 400. Any other length scores 400
    // with probability 0.2 and 300 otherwise, with a fresh draw on each call. For example, 50
    // gives 400, while 12 gives 400 about one time in five.
    boolean isImportantFeedback = true;

    // streaks longer than 5 meals are only important at multiples of 25
    if (streakLength > 5 && streakLength % 25 != 0) {
      isImportantFeedback = false;
    }

    // randomly show some of the other streaks as important
    if (!isImportantFeedback) {
      final double probabilityOfShowingImportantStreak = 0.2;
      if (Math.random() < probabilityOfShowingImportantStreak) {
        isImportantFeedback = true;
      }
    }

    return (isImportantFeedback) ? 400 : 300;
  }

  @Override
  public int getIllustration() {
    return currentMealStreak.getLength() > 1 ? R.drawable.meal_feedback_streak_illustration_2 : R.drawable.meal_feedback_streak_illustration_1;
  }

  @Override
  public int getIcon() {
    return R.drawable.meal_feedback_streak_icon;
  }

  @Override
  public String getHeadline() {
    final int streakLength = currentMealStreak.getLength();
    return getHeadlineResId(streakLength);
  }

  @Override
  public String getSmallText() {
    // Puts the meal-count text before the headline, joined by an HTML line break.
    return getText() + "<br>" + getHeadline();
  }

  @Override
  public String getText() {
    final int streakLength = currentMealStreak.getLength();
    return this.context.getResources().getQuantityString(R.plurals.streak_feedback_meals_in_a_row, streakLength, streakLength);
  }

  @Override
  public int getDialogHeadlineResId() {
    return 0;
  }

  @Override
  public int getDialogTextResId() {
    return 0;
  }

  /**
   * Returns the resolved string, not an id. Lengths 1 to 3 have their own headlines, and any other
   * length, 0 included, gets the shared "more" headline.
   */
  private String getHeadlineResId(int streak) {
    int stringResId = 0;
    switch (streak) {
    case 1:
      stringResId = R.string.meal_streak_one_headline;
      break;
    case 2:
      stringResId = R.string.meal_streak_two_headline;
      break;
    case 3:
      stringResId = R.string.meal_streak_three_headline;
      break;
    default:
      stringResId = R.string.meal_streak_more_headline;
      break;
    }
    return this.context.getString(stringResId);
  }

}
