/*
 * Fills the screen's budget_bar_list layout with the budget bars that the curriculum configuration
 * makes available, then refreshes them as the food day changes. addBudgetBars must run before
 * update, because budgetBars is only assigned there.
 */
package com.lorbebex.noom.coach;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.resources.R;

import java.util.List;

public class CoachScreenBudgetBarsController {

    private Context context;
    private LinearLayout budgetBarList;
    private List<BudgetBarFactory.BudgetBar> budgetBars;

    public CoachScreenBudgetBarsController(Context context, View parent) {
        this.context = context;
        this.budgetBarList = (LinearLayout) parent.findViewById(R.id.budget_bar_list);
    }

    public void addBudgetBars(FoodDay foodDay, boolean isCompactMode) {
        budgetBars = CurriculumConfigurationManager.get(context).getAvailableBudgetBars(foodDay, isCompactMode);
        // The old views are removed, so repeated calls replace the bars instead of adding more.
        budgetBarList.removeAllViews();
        for (BudgetBarFactory.BudgetBar bar : budgetBars) {
            budgetBarList.addView(bar.getView());
        }
    }

    public void update(FoodDay foodDay) {
        for (BudgetBarFactory.BudgetBar budgetBar : budgetBars) {
            budgetBar.update(foodDay);
        }
    }

    /**
     * Android reports 0 here until the layout has been measured and laid out.
     */
    public int getBudgetBarListHeight() {
        return budgetBarList.getHeight();
    }
}
