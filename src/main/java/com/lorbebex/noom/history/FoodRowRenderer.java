/*
 * Builds one clickable history row summarizing a day of food logging: a fixed done icon, a
 * pluralized meal count, total calories against the budget and a calorie pie chart, tagged with
 * the day's date.
 */
package com.lorbebex.noom.history;

import android.content.Context;
import android.view.View;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.uiutils.CalorificPieChartUtils;
import com.lorbebex.resources.R;

public class FoodRowRenderer
{
    final private Context appContext;
    
    public FoodRowRenderer(Context appContext)
    {
        this.appContext = appContext;
    }
    
    public HistoryRowView createRow(FoodDay foodDay, View.OnClickListener onClickListener)
    {
        // Setup data
        final HistoryRowView ret = new HistoryRowView(appContext);
        ret.setIcon(R.drawable.task_icon_log_food_done);
        final int mealCount = foodDay.getMealCount();
        // mealCount is passed twice, once to pick the plural form and once as the format argument.
        ret.setMainText(appContext.getResources().getQuantityString(R.plurals.history_meal_log_count, mealCount, mealCount));
        ret.setSubText(appContext.getString(R.string.history_calorie_budget, foodDay.getTotalCalories(), foodDay.getCalorieBudget()));
        CalorificPieChartUtils.updateForFoodDayWithBudget(ret.getPieChart(), foodDay);
        ret.setOnClickListener(onClickListener);
        ret.setData(HistoryRowView.HistoryRowViewData.createForFoodData(foodDay.getDate()));
        return ret;
    }
}
