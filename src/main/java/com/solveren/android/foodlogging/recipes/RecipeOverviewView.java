/*
 * Shows a recipe's summary page: calories per serving, one line joining the number of servings
 * with the total preparation time, the description, an attribution line, and a button that calls
 * the given log listener. The scroll view is passed with the given listener to
 * ScrollViewObserverHelper. The recipe is bound only in the constructor, because setRecipe is
 * private.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.resources.R;

public class RecipeOverviewView extends FrameLayout {
    private TextView caloriesPerServingView;
    private TextView preparationTimeView;
    private TextView descriptionView;
    private TextView attributionView;

    public RecipeOverviewView(Context context, RecipeViewPagerAdapter.OnLogRecipeListener logRecipeListener, ScrollViewObserverHelper.OnScrollViewActionListener onScrollViewActionListener, Recipe recipe) {
        super(context);
        View.inflate(context, R.layout.recipe_overview_layout, this);
        caloriesPerServingView = (TextView)findViewById(R.id.recipe_overview_calories);
        preparationTimeView = (TextView)findViewById(R.id.recipe_overview_prep_time);
        descriptionView = (TextView)findViewById(R.id.recipe_overview_description);
        attributionView = (TextView)findViewById(R.id.recipe_overview_attribution);
        ScrollView scrollView = (ScrollView)findViewById(R.id.recipe_overview_scroll_container);
        new ScrollViewObserverHelper(scrollView, onScrollViewActionListener);
        findViewById(R.id.log_recipe_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only forwards to the listener. The logging itself happens there.
                logRecipeListener.logRecipe();
            }
        });
        setRecipe(recipe);
    }

    private void setRecipe(Recipe recipe) {
        String caloriesPerServingText = getResources().getString(R.string.recipe_overview_cal_serving_format,
                recipe.getCaloriesPerServing());
        caloriesPerServingView.setText(caloriesPerServingText);
        // The number of servings does two jobs here. It picks the plural form, and it is also the
        // first format argument before the time value and its unit text.
        String prepTimeText = getResources().getQuantityString(R.plurals.recipe_overview_prep_time_format,
                recipe.getNumberOfServings(),
                recipe.getNumberOfServings(),
                recipe.getTotalPreparationTimeText(),
                recipe.getTotalPreparationTimeUnitText(getContext()));
        preparationTimeView.setText(prepTimeText);
        descriptionView.setText(recipe.getDescription());
        String attributionText = recipe.getAttribution();
        // An empty attribution is set as it is, so the attribution format text never appears with
        // nothing filled into it.
        if (!StringUtils.isEmpty(attributionText)) {
            attributionText = getResources().getString(R.string.recipe_attribution, attributionText);
        }
        attributionView.setText(attributionText);
    }
}
