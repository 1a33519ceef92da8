/*
 * Fruit quality feedback: it matches foods by category code, and its headline, dialog headline and
 * item name all use one string resource.
 */
package com.solveren.android.foodlogging.feedback;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

public class QualityFeedbackForFruits extends BaseQualityFeedbackFeedbackModule {

  @Override
  protected boolean doesFeedbackApplyToFood(String categoryCode, FoodType foodType) {
    // Matches on category alone, whatever the food type. Calling equals on the literal yields
    // false for a null category code.
    return "fruits".equals(categoryCode);
  }
  
  @Override
  public int getIllustration() {
    return R.drawable.meal_feedback_logged_fruit_illustration;
  }

  @Override
  public int getIcon() {
    return R.drawable.meal_feedback_logged_fruit_icon;
  }

  @Override
  public String getHeadline() {
    return context.getString(R.string.food_item_streak_fruit);
  }

  @Override
  public int getHeadlineColorResId() {
    return R.color.orange;
  }

  @Override
  public int getDialogHeadlineResId() {
    return R.string.food_item_streak_fruit;
  }

  @Override
  public int getDialogTextResId() {
    return R.string.food_item_streak_dialog_text_fruits;
  }

  @Override
  protected int getItemNameResId() {
    return R.string.food_item_streak_fruit;
  }

}
