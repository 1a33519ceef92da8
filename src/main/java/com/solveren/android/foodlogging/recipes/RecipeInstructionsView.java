/*
 * Builds the recipe's instructions page: it inflates a scrollable layout, passes the scroll view
 * and the given listener to ScrollViewObserverHelper, and fills a vertical container from the
 * recipe. The container gets an ingredients header with one row per ingredient, then an
 * instructions header followed by numbered preparation steps. All content is built once in the
 * constructor.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.android.foodlogging.recipes.models.RecipeStep;
import com.lorbebex.resources.R;

import java.util.List;

public class RecipeInstructionsView extends FrameLayout {
    private LinearLayout containerView;

    public RecipeInstructionsView(Context context, ScrollViewObserverHelper.OnScrollViewActionListener onScrollViewActionListener, Recipe recipe) {
        super(context);

        inflate(context, R.layout.recipe_instructions_layout, this);

        containerView = (LinearLayout)findViewById(R.id.recipe_instructions_view_container);

        ScrollView scrollView = (ScrollView)findViewById(R.id.recipe_instruction_scroll_container);
        // The helper is given the scroll view and listener and is not kept in a field here.
        new ScrollViewObserverHelper(scrollView, onScrollViewActionListener);

        setRecipe( recipe);
    }

    private void setRecipe(Recipe recipe) {
        // Clearing first means a repeat call rebuilds the list instead of appending duplicates.
        containerView.removeAllViews();

        // Add ingredients
        addTextView(R.layout.recipe_list_header, R.string.recipe_ingredients_header, containerView);
        for (String ingredient : recipe.getIngredients()) {
            addTextView(R.layout.recipe_ingredient_list_entry, ingredient, containerView);
        }

        // Add instructions
        addTextView(R.layout.recipe_list_header, R.string.recipe_instructions_header, containerView);
        populateInstructionList(recipe);
    }

    private void addTextView(int viewId, String text, LinearLayout container) {
        // Inflated with no parent and then added to the container, so the container supplies the
        // layout parameters.
        TextView textView = (TextView) View.inflate(getContext(), viewId, null);
        textView.setText(text);
        container.addView(textView);
    }

    /**
     * Overload that resolves a string resource before adding the row.
     */
    private void addTextView(int viewId, int textId, LinearLayout container) {
        addTextView(viewId, getResources().getString(textId), container);
    }

    private void populateInstructionList(Recipe recipe) {
        List<RecipeStep> steps = recipe.getPreparationSteps();
        for (int i=0; i<steps.size(); i++) {
            RecipeStep step = steps.get(i);

            View instructionEntry = View.inflate(getContext(), R.layout.recipe_instruction_list_entry, null);
            containerView.addView(instructionEntry);

            TextView numberLabel = (TextView) instructionEntry.findViewById(R.id.recipe_instruction_number_label);
            // Steps are numbered from 1, taken from the list index: index 0 is shown as "1".
            numberLabel.setText(Integer.toString(i + 1));

            TextView stepDescription = (TextView) instructionEntry.findViewById(R.id.recipe_instruction_step);
            stepDescription.setText(step.getDescription());
        }
    }
}
