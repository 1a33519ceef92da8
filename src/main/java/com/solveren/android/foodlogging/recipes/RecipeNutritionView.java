/*
 * Shows how a recipe's calories split across food colors. For each real food type with a nonzero
 * share, it adds a section with a bar whose height grows with the percentage, the percentage and
 * header in that type's color, and the recipe's ingredients of that type listed by calories,
 * highest first. The sections go into a container inside a scroll view, which is passed with the
 * given listener to ScrollViewObserverHelper. setRecipe removes all sections before building new
 * ones, so it can be called again with another recipe.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solveren.android.foodlogging.FoodTypeUtils;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.android.foodlogging.recipes.models.RecipeIngredientDetails;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecipeNutritionView extends FrameLayout {

    private LinearLayout containerView;

    public RecipeNutritionView(Context context, ScrollViewObserverHelper.OnScrollViewActionListener onScrollViewActionListener, Recipe recipe) {
        super(context);
        View.inflate(context, R.layout.recipe_nutrition_layout, this);
        containerView = (LinearLayout)findViewById(R.id.recipe_nutrition_view_container);
        ScrollView scrollView = (ScrollView)findViewById(R.id.recipe_nutrition_scroll_container);
        new ScrollViewObserverHelper(scrollView, onScrollViewActionListener);
        setRecipe(recipe);
    }

    public void setRecipe(Recipe recipe) {
        // Old sections are removed first, so calling setRecipe again replaces them rather than
        // adding more.
        containerView.removeAllViews();
        for(FoodType foodType : FoodType.REAL_FOOD) {
            int percentage = recipe.getPercentOfFoodType(foodType);
            // A type with a 0% share gets no section at all, not an empty bar.
            if (percentage == 0) {
                continue;
            }
            View subview = View.inflate(getContext(), R.layout.recipe_nutrition_info_layout, null);
            View progressBar = subview.findViewById(R.id.recipe_nutrition_progress_bar);
            // The height is linear in the percentage. Example: 40% with a unit height of 3px gives
            // 120px. setProgressBarHeight then raises any smaller result to its minimum.
            int height = percentage * getResources().getDimensionPixelSize(R.dimen.recipe_nutrition_progress_bar_unit_height);
            setProgressBarHeight(progressBar, height);

            // mutate() gives this bar its own drawable state. Without it, setting the color could
            // also recolor other bars inflated from the same background resource.
            GradientDrawable background = (GradientDrawable) progressBar.getBackground().mutate();
            background.setColor(getResources().getColor(FoodTypeUtils.colorForFoodType(foodType)));

            setTextAndColor(subview.findViewById(R.id.recipe_nutrition_percentage_number),
                    Integer.toString(percentage),
                    FoodTypeUtils.colorForFoodType(foodType));

            setTextAndColor(subview.findViewById(R.id.recipe_nutrition_percentage_sign),
                    "%",
                    FoodTypeUtils.colorForFoodType(foodType));

            setTextAndColor(subview.findViewById(R.id.recipe_nutrition_header),
                    getHeaderText(foodType),
                    FoodTypeUtils.colorForFoodType(foodType));

            LinearLayout ingredientListView = (LinearLayout) subview.findViewById(R.id.recipe_nutrition_ingredient_list);
            populateIngredientList(recipe, ingredientListView, foodType);
            containerView.addView(subview);
        }
    }

    private void setProgressBarHeight(View progressBar, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        int minHeight = getResources().getDimensionPixelSize(R.dimen.recipe_nutrition_progress_bar_width);
        // Example: a 1% share at 3px per unit gives 3px. If the bar width resource is 8px, the bar
        // is drawn 8px tall, so even a tiny share stays at least as tall as the bar is wide.
        params.height = Math.max(height, minHeight);
        progressBar.setLayoutParams(params);
    }

    private void populateIngredientList(Recipe recipe, LinearLayout ingredientListView, FoodType foodType) {
        ArrayList<RecipeIngredientDetails> ingredientsList = new ArrayList<RecipeIngredientDetails>();
        for(RecipeIngredientDetails ingredientDetails : recipe.getComposition()) {
            // Only ingredients whose color matches the section's food type are listed in that
            // section.
            if (ingredientDetails.getColor() == foodType) {
                ingredientsList.add(ingredientDetails);
            }
        }
        Collections.sort(ingredientsList, new Comparator<RecipeIngredientDetails>() {
            @Override
            public int compare(RecipeIngredientDetails lhs, RecipeIngredientDetails rhs) {
                // Subtracting left from right sorts by calories in descending order, so the
                // largest contributor comes first.
                return rhs.getCalories() - lhs.getCalories();
            }
        });
        for(RecipeIngredientDetails recipeIngredient : ingredientsList) {
            View row = rowFromIngredient(recipeIngredient);
            ingredientListView.addView(row);
        }
    }

    private View rowFromIngredient(RecipeIngredientDetails ingredient) {
        View row = View.inflate(getContext(), R.layout.recipe_nutrition_list_entry, null);
        TextView ingredientName = (TextView)row.findViewById(R.id.recipe_nutrition_ingredient_text);
        ingredientName.setText(ingredient.getName());
        TextView ingredientCalories = (TextView)row.findViewById(R.id.recipe_nutrition_ingredient_calories);
        String calories = getResources().getString(R.string.recipe_nutrition_calories_format, ingredient.getCalories());
        ingredientCalories.setText(calories);
        return row;
    }

    /**
     * Any type other than GREEN or YELLOW falls through to the red header.
     */
    private String getHeaderText(FoodType foodType) {
        int textId;
        if (foodType == FoodType.GREEN) {
            textId = R.string.recipe_green_calories_header;
        } else if (foodType == FoodType.YELLOW) {
            textId = R.string.recipe_yellow_calories_header;
        } else {
            textId = R.string.recipe_red_calories_header;
        }
        return getResources().getString(textId);
    }

    private void setTextAndColor(View view, String text, int colorResId) {
        // Every view passed here must be a CustomFontView in the layout, or the cast throws.
        CustomFontView textView = (CustomFontView) view;
        textView.setText(text);
        // The value passed is a color resource id, the same one used for the bar, not a resolved
        // color.
        textView.setTextColorId(colorResId);
    }
}
