/*
 * Soup quality feedback with its own illustration, icon and headline colour. Its headline, dialog
 * headline and item name all use one string resource.
 */
package com.solveren.android.foodlogging.feedback;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

public class QualityFeedbackForSoups extends BaseQualityFeedbackFeedbackModule {

  @Override
  protected boolean doesFeedbackApplyToFood(String categoryCode, FoodType foodType) {
    // The parentheses apply the GREEN check to both categories. A GREEN broth matches, while a
    // soup or broth of any other food type does not.
    return ("soups".equals(categoryCode) || "broth".equals(categoryCode)) 
        && foodType == FoodType.GREEN;
  }
  
  @Override
  public int getIllustration() {
    return R.drawable.meal_feedback_logged_soup_illustration;
  }

  @Override
  public int getIcon() {
    return R.drawable.meal_feedback_logged_soup_icon;
  }

  @Override
  public String getHeadline() {
    return context.getString(R.string.food_item_streak_soup);
  }

  @Override
  public int getHeadlineColorResId() {
    return R.color.watermelon;
  }

  @Override
  public int getDialogHeadlineResId() {
    return R.string.food_item_streak_soup;
  }

  @Override
  public int getDialogTextResId() {
    return R.string.food_item_streak_dialog_text_soups;
  }

  @Override
  protected int getItemNameResId() {
    return R.string.food_item_streak_soup;
  }
  
}
