/*
 * Shows the calorie total as a whole number in one statistics item. The constructor sets the
 * title, setData stores the adapter, and redraw renders from it.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;

import com.solveren.android.exerciselogging.stats.StatisticsAdapter;
import com.solveren.android.exerciselogging.stats.StatisticsItem;
import com.lorbebex.resources.R;

public class CalorieRenderer {

    private StatisticsItem calorieDisplay;
    private StatisticsAdapter statisticsAdapter;

    public CalorieRenderer(StatisticsItem calorieDisplay) {
        this.calorieDisplay = calorieDisplay;
        calorieDisplay.setTitle(getString(R.string.statistics_label_calories));
    }

    public void setData(StatisticsAdapter statisticsAdapter) {
        this.statisticsAdapter = statisticsAdapter;
    }

    /**
     * The adapter's calories are rounded to the nearest integer, so 152.6 shows as "153". A null
     * adapter shows "0" rather than a placeholder.
     */
    public void renderCalories(StatisticsAdapter statisticsAdapter) {
        int calories = 0;
        if (statisticsAdapter != null) {
            calories = Math.round(statisticsAdapter.getCalories());
        }
        calorieDisplay.setValue(String.valueOf(calories));
    }

    public void redraw() {
        renderCalories(statisticsAdapter);
    }

    private String getString(int resid) {
        Context context = calorieDisplay.getContext();
        return context.getString(resid);
    }
}
