/*
 * Reports the sodium in the logged meal and the sodium left, or over, for the whole day. It
 * applies only when the curriculum configuration tracks sodium and the meal's slot is not marked
 * skipped. It ranks high when the meal exceeds the per-meal sodium budget.
 */
package com.solveren.android.foodlogging.feedback;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

public class SodiumSummaryFeedbackModule extends FeedbackModule {

  @Override
  protected boolean doesInputApply(FeedbackModuleInput input) {
    return CurriculumConfigurationManager.get(context).getCurriculumConfiguration().trackSodium && 
        !input.currentFoodDay.isSkippedMeal(input.mealTimeSlot);
  }

  @Override
  protected int getPriorityForInput(FeedbackModuleInput input) {
    final double totalSodium = input.currentFoodDay.getSodiumForTimeSlot(input.mealTimeSlot);
    // The comparison is strictly greater than. With a per-meal budget of 500 mg, a 650 mg meal
    // scores 800 and a 500 mg meal scores 110.
    return totalSodium > input.currentFoodDay.getNutrientBudgetCalculator().getSodiumBudgetPerMeal() ? 
      800 : 110;
  }

  @Override
  public int getIllustration() {
    return R.drawable.meal_feedback_sodium_summary_illustration;
  }

  @Override
  public int getIcon() {
    return R.drawable.meal_feedback_sodium_summary_icon;
  }

  @Override
  public String getHeadline() {
    return getSodiumFeedbackHeadline(moduleInput.currentFoodDay, moduleInput.mealTimeSlot);
  }

  @Override
  public String getSmallText() {
    return getHeadline() + "<br>" + getText();
  }

  @Override
  public String getText() {
    return getSodiumFeedbackSubHeadline(moduleInput.currentFoodDay);
  }

  @Override
  public int getDialogHeadlineResId() {
    return 0;
  }

  @Override
  public int getDialogTextResId() {
    return 0;
  }

  private String getSodiumFeedbackHeadline(FoodDay foodDay, TimeSlot timeSlot) {
    final int sodiumForCurrentTimeSlot = foodDay.getSodiumForTimeSlot(timeSlot);
    return context.getString(R.string.x_mg_sodium, sodiumForCurrentTimeSlot);
  }

  private String getSodiumFeedbackSubHeadline(FoodDay foodDay) {
    final int sodiumBudget = foodDay.getNutrientBudgetCalculator().getSodiumBudget();
    final int totalSodium = foodDay.getTotalSodium();
    // The remainder is the daily budget minus the day's total. A budget of 2300 with 2500 eaten
    // gives -200, which is shown as 200 over; exactly zero still uses the "left" string.
    final int sodiumLeft = sodiumBudget - totalSodium;
    String subHeadline = context.getString(R.string.x_mg_sodium_left, sodiumLeft);
    
    if (sodiumLeft < 0) {
      //  If you have eaten your daily sodium budget refer to the left sodium as "mg sodium over budget" instead of "mg sodium left".
      subHeadline = context.getString(R.string.x_mg_sodium_over, sodiumLeft * -1);
    }
    
    return subHeadline;
  }

}
