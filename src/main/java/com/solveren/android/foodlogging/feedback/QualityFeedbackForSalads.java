/*
 * Salad quality feedback with its own illustration, icon and headline colour. Its headline, dialog
 * headline and item name all use one string resource.
 */
package com.solveren.android.foodlogging.feedback;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

public class QualityFeedbackForSalads extends BaseQualityFeedbackFeedbackModule {

  @Override
  protected boolean doesFeedbackApplyToFood(String categoryCode, FoodType foodType) {
    // Both conditions must hold. A salad of any other food type does not match, and neither does a
    // GREEN food from another category; a null category code is rejected.
    return "salads".equals(categoryCode) && foodType == FoodType.GREEN;
  }
  
  @Override
  public int getIllustration() {
    return R.drawable.meal_feedback_logged_salad_illustration;
  }

  @Override
  public int getIcon() {
    return R.drawable.meal_feedback_logged_salad_icon;
  }

  @Override
  public String getHeadline() {
    return context.getString(R.string.food_item_streak_salad);
  }

  @Override
  public int getHeadlineColorResId() {
    return R.color.sea;
  }

  @Override
  public int getDialogHeadlineResId() {
    return R.string.food_item_streak_salad;
  }

  @Override
  public int getDialogTextResId() {
    return R.string.food_item_streak_dialog_text_salads;
  }

  @Override
  protected int getItemNameResId() {
    return R.string.food_item_streak_salad;
  }

}
