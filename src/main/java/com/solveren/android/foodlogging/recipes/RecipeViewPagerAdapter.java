/*
 * Builds the recipe pages of a ViewPager, one view per RecipeViews value, all sharing the same
 * context, listeners and recipe. instantiateItem creates a new page view, adds it to the container
 * and returns that view as the page key, so isViewFromObject compares by identity and destroyItem
 * removes that same view. The page count follows the enum.
 */
package com.solveren.android.foodlogging.recipes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.android.foodlogging.recipes.models.Recipe;

/**
 * The three recipe pages, in RecipeViews order: overview, instructions and nutrition. RecipeActivity
 * maps pages to tabs by that order.
 */
public class RecipeViewPagerAdapter extends PagerAdapter {

    public enum RecipeViews {
        OVERVIEW,
        INSTRUCTIONS,
        NUTRITION
    }

    public interface OnLogRecipeListener {
        void logRecipe();
    }

    private final Context context;
    private final OnLogRecipeListener logRecipeListener;
    private final ScrollViewObserverHelper.OnScrollViewActionListener scrollViewActionListener;
    private final Recipe recipe;

    public RecipeViewPagerAdapter(Context context, OnLogRecipeListener logRecipeListener,
                                  ScrollViewObserverHelper.OnScrollViewActionListener scrollViewActionListener, Recipe recipe) {
        this.context = context;
        this.logRecipeListener = logRecipeListener;
        this.scrollViewActionListener = scrollViewActionListener;
        this.recipe = recipe;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        // The position indexes the enum's declaration order. Positions 0 to getCount() - 1 are
        // valid; any other position throws ArrayIndexOutOfBoundsException.
        switch (RecipeViews.values()[position]) {
            case OVERVIEW:
                page = new RecipeOverviewView(context, logRecipeListener, scrollViewActionListener, recipe);
                break;
            case INSTRUCTIONS:
                page = new RecipeInstructionsView(context, scrollViewActionListener, recipe);
                break;
            // NUTRITION is reached through default, so a later enum value without its own case
            // also shows the nutrition page.
            default:
                page = new RecipeNutritionView(context, scrollViewActionListener, recipe);
                break;
        }
        // The page view itself is the key object, as isViewFromObject and destroyItem expect.
        container.addView(page);
        return page;
    }

    @Override
    public int getCount() {
        // Adding an enum value adds a page without any change here.
        return RecipeViews.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
