/*
 * ArrayAdapter for recipe search rows. Each row shows the recipe image, loaded with Picasso over a
 * placeholder, the recipe name, a bar of today's calories plus one serving measured against the
 * day's budget, and a bar of the recipe's green percentage. Today's consumed calories and budget
 * are read once, in the constructor, and every row is measured against those values. Tapping a row
 * sends a "recipe_selected" event with the recipe's short hex uuid and opens RecipeActivity for
 * that recipe.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.UuidUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.util.List;

public class RecipeSearchAdapter extends ArrayAdapter<Recipe> implements AdapterView.OnItemClickListener {

    /**
     * Read once from today's FoodDay when the adapter is built and never updated afterwards.
     */
    private int consumedCalories;
    private int caloriesBudget;
    private Drawable placeholderImage;
    private final FragmentContext context;
    private final LayoutInflater inflater;

    public RecipeSearchAdapter(FragmentContext context) {
        super(context, R.layout.recipe_search_list_item);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FoodDay foodDay = FoodEntriesTable.getTodaysFoodDay(context);
        consumedCalories = foodDay.getTotalCalories();
        caloriesBudget = foodDay.getCalorieBudget();
        placeholderImage = context.getResources().getDrawable(R.drawable.recipe_search_list_item_image_placeholder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is given. Every field below is set
            // again on each call, so a reused row shows nothing left over from its earlier recipe.
            row = inflater.inflate(R.layout.recipe_search_list_item, null);
        } else {
            row = convertView;
        }
        final Recipe recipe = getItem(position);
        final ImageView imageView = (ImageView) row.findViewById(R.id.recipe_search_list_item_image);
        Picasso picasso = PicassoImageLoader.getPicasso(context);
        picasso.cancelRequest(imageView); // Drop any pending load left over from a recycled row
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder and FIT_CENTER are reset on each bind, so a recycled row doesn't show
        // the previous recipe's image or scale while the new image loads.
        imageView.setImageDrawable(placeholderImage);
        if (recipe.hasImage()) {
            // CENTER_CROP is applied only after a successful load. If the load fails, the
            // placeholder stays with FIT_CENTER.
            Callback scaleTypeCallback = new Callback.EmptyCallback() {
                @Override
                public void onSuccess() {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            };
            // noPlaceholder() is used because the placeholder was already set by hand above.
            picasso.load(recipe.getImageUrl()).noPlaceholder().into(imageView, scaleTypeCallback);
        }
        TextView title = (TextView) row.findViewById(R.id.recipe_search_list_item_title);
        title.setText(recipe.getRecipeName());

        updateBudgetProgressBar(row, recipe);
        updateGreenProgressBar(row, recipe);

        return row;
    }

    public void updateBudgetProgressBar(View row, Recipe recipe) {
        RecipeProgressBar budgetProgressBar = (RecipeProgressBar)row.findViewById(R.id.budget_progress_bar);
        int stringResId = R.string.recipe_fits_in_budget;
        int drawableResId = R.drawable.task_progress_bar_fill;
        // Example: 1500 consumed plus 400 per serving gives 1900. Against a budget of 1800 that is
        // over, so the over-budget text and fill are used. A total exactly equal to the budget
        // counts as fitting.
        int totalCalories = consumedCalories + recipe.getCaloriesPerServing();
        boolean overBudget = totalCalories > caloriesBudget;
        if (overBudget) {
            stringResId = R.string.recipe_over_budget;
            drawableResId = R.drawable.recipe_progress_bar_over_budget;
        }
        // Passing 0 for the circle leaves the budget bar's circle background unchanged.
        budgetProgressBar.setProgress(totalCalories, caloriesBudget, stringResId, drawableResId, 0);
    }

    public void updateGreenProgressBar(View row, Recipe recipe) {
        RecipeProgressBar greenProgressBar = (RecipeProgressBar)row.findViewById(R.id.green_progress_bar);
        // The max is 100 because the green value is a percentage.
        greenProgressBar.setProgress(recipe.getPercentGreen(), 100, R.string.recipe_green_percent_format, R.drawable.progress_bar_bar_apple, R.drawable.circle_apple);
    }

    /**
     * Package-private entry point used by RecipeListPager when a page finishes loading. Each
     * recipe is appended after the rows already present.
     */
    void addRecipes(List<Recipe> recipes) {
        for(Recipe recipe : recipes) {
            this.add(recipe);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        Recipe recipe = getItem(position);
        CoachBaseApi.eventTracker("recipe_selected")
            .withInfo(UuidUtils.toShortHex(recipe.getUuid()))
            .send();
        RecipeActivity.launchForRecipeUuid(context, recipe);
    }

}
