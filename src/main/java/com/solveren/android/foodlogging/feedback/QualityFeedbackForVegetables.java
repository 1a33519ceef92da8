/*
 * Vegetable quality feedback with its own illustration, icon and headline colour. Its headline,
 * dialog headline and item name all use one string resource.
 */
package com.solveren.android.foodlogging.feedback;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

public class QualityFeedbackForVegetables extends BaseQualityFeedbackFeedbackModule {

  @Override
  protected boolean doesFeedbackApplyToFood(String categoryCode, FoodType foodType) {
    // Because && binds tighter than ||, the GREEN check covers only vegetable_dishes. Any
    // vegetables or salad_greens food matches whatever its type, while vegetable_dishes needs
    // FoodType.GREEN.
    return "vegetables".equals(categoryCode) || 
        "salad_greens".equals(categoryCode) ||
        "vegetable_dishes".equals(categoryCode) && foodType == FoodType.GREEN;
  }
  
  @Override
  public int getIllustration() {
    return R.drawable.meal_feedback_logged_veggies_illustration;
  }

  @Override
  public int getIcon() {
    return R.drawable.meal_feedback_logged_veggies_icon;
  }

  @Override
  public String getHeadline() {
    return context.getString(R.string.food_item_streak_veggies);
  }

  @Override
  public int getHeadlineColorResId() {
    return R.color.apple;
  }

  @Override
  public int getDialogHeadlineResId() {
    return R.string.food_item_streak_veggies;
  }

  @Override
  public int getDialogTextResId() {
    return R.string.food_item_streak_dialog_text_veggies;
  }

  @Override
  protected int getItemNameResId() {
    return R.string.food_item_streak_veggies;
  }

}
