/*
 * Scores logging one meal of the current day. A plain meal task scores 1 once any calories are
 * logged for that meal and 0 before; a healthy one scores at least 0.5 for logging and earns up to
 * 0.5 more from how closely the meal keeps to a third of the daily calorie budget and how its
 * calories split among green, yellow and red foods. The title picks a message by meal and by
 * whether healthy eating is asked for, and the trainer message turns to a done text once the score
 * passes 0.6.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.AddItemsToMealActivity;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.goals.LogMealTask;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class LogMealTaskDecorator extends TaskWrappingTaskDecorator<LogMealTask> {

    /**
     * Half the healthy score comes from logging at all; the rest is shared equally by the budget
     * and balance scores.
     */
    private static final float COMPLETION_WEIGHT = 0.5f;
    private static final float HEALTH_WEIGHT = 0.5f;

    private final FoodEntriesTable foodTable;
    private final float mealBudgetAsPercent;

    public LogMealTaskDecorator(LogMealTask task, Context appContext) {
        super(task, appContext);
        // Each meal is allowed one third of the day's calorie budget.
        mealBudgetAsPercent = 1.0f / 3.0f;
        foodTable = FoodEntriesTable.createInstance(appContext);
    }

    @Override
    public Intent getActionIntent() {
        Intent result = NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(appContext, AddItemsToMealActivity.class);
        return ActivityDataUtils.getActivityStarter(appContext, result).withTimeSlot(task.getMeal()).getIntent();
    }

    @Override
    public int getIconResId() {
        return R.drawable.task_icon_log_food;
    }

    @Override
    public String getTrainerMessage() {
        return appContext.getString(getTrainerMsgResId());
    }

    private int getTrainerMsgResId() {
        // An unlogged meal scores 0 and keeps showing its title; a healthy meal with budget score
        // 0 and full balance scores 0.75 and shows the done text.
        return (getScore() > 0.6f) ? R.string.noom_trainer_logged_meal_done : getTitleResId();
    }

    @Override
    public String getTitle() {
        return appContext.getString(getTitleResId());
    }

    private int getTitleResId() {
        final int[] msgIds             = { R.string.noom_trainer_log_breakfast,
                R.string.noom_trainer_log_lunch,
                R.string.noom_trainer_log_dinner,
                R.string.noom_trainer_log_snack };
        final int[] msgHealthyIds      = { R.string.noom_trainer_log_healthy_breakfast,
                R.string.noom_trainer_log_healthy_lunch,
                R.string.noom_trainer_log_healthy_dinner,
                R.string.noom_trainer_log_healthy_snack };
        final int resId;
        final int []  messages;
        if (task.isHealthy()) {
            messages = msgHealthyIds;
        } else {
            messages = msgIds;
        }

        switch (task.getMeal()) {
            case BREAKFAST: resId = messages[0]; break;
            case LUNCH:     resId = messages[1]; break;
            case DINNER:    resId = messages[2]; break;
            // Any meal other than breakfast, lunch or dinner uses the snack message.
            default:        resId = messages[3]; break;
        }
        return resId;
    }

    private FoodDay getCurrentFoodDay(Context appContext) {
        return foodTable.getFoodDay(Calendar.getInstance());
    }

    @Override
    public float computeScore() {
        float score = 0f;
        FoodDay foodDay = getCurrentFoodDay(appContext);

        if (foodDay == null) {
            // No food day for today gives -1, distinct from the 0 for a day with nothing logged
            // for this meal.
            score = -1f; // Weird case
        } else if (foodDay.getCaloriesForTimeSlot(task.getMeal()) > 0) {
            if (task.isHealthy()) {
                float budgetScore  = getBudgetScore(foodDay)*HEALTH_WEIGHT;
                float balanceScore = getBalanceScore()*HEALTH_WEIGHT;
                // Example: a budget score of 1 and a balance score of 0.6 enter as 0.5 and 0.3,
                // giving 0.5 + 0.8 * 0.5 = 0.9.
                score = (COMPLETION_WEIGHT + (budgetScore + balanceScore) * (1.0f-COMPLETION_WEIGHT));
                // The parts are already halved by their weights, so multiplying by 200 logs them
                // on a 0 to 100 scale.
                DebugUtils.debugVLog(3, "Trainer", "budget  = " + (int) (budgetScore*200) + "/100");
                DebugUtils.debugVLog(3, "Trainer", "balance = " + (int) (balanceScore*200) + "/100");
            } else {
                score = 1f;
            }
            DebugUtils.debugVLog(3, "Trainer", "Meal score  = " + (int) (score*100) + "/100");
        }

        return score;
    }

    private float getBudgetScore(FoodDay foodDay) {
        float budget = ((float)foodDay.getCalorieBudget())*mealBudgetAsPercent;
        float actual = (float)foodDay.getCaloriesForTimeSlot(task.getMeal());
        // Full score at or below the meal budget, falling linearly to 0 at twice the budget.
        float pctDiff    = (actual-budget)/budget;
        DebugUtils.debugVLog(3, "Trainer", "pctDiff = " + pctDiff + " (a=" +actual+ ", b=" +budget+ ")");
        // Example: a 2000-calorie day gives a meal budget of about 667; eating 1000 gives a
        // difference of 0.5 and a score of 0.5, and about 1334 or more gives 0.
        float healthScore   = 1.0f - Math.max(0, Math.min(1, pctDiff));
        return healthScore;
    }

    private float getBalanceScore() {
        // maximum red proportion of cals acceptable: 15%
        // maximum yellow proportion of cals acceptable: 35%
        // health score: 0 when only red, 1 when no yellow or red.

        TimeSlot meal       = task.getMeal();
        float greenCalories = getCaloriesForTimeSlotAndFoodType(meal, FoodType.GREEN );
        float yellowCalories = getCaloriesForTimeSlotAndFoodType(meal, FoodType.YELLOW);
        float redCalories    = getCaloriesForTimeSlotAndFoodType(meal, FoodType.RED   );

        float totalCalories = greenCalories + yellowCalories + redCalories;
        float yellow = yellowCalories / totalCalories;
        float red = redCalories / totalCalories;

        // Each point of yellow share above 35% costs one point and each point of red above 15%
        // costs two, capped at a full penalty: 50% yellow and 25% red cost 0.15 + 0.2, scoring
        // 0.65.
        float penalty = Math.min(1, Math.max(0, yellow-0.35f) + Math.max(0, red-0.15f)*2);
        return 1-penalty;
    }

    private int getCaloriesForTimeSlotAndFoodType(TimeSlot timeSlot, FoodType foodType) {
        FoodDay foodDay = getCurrentFoodDay(appContext);
        return foodDay.getCaloriesByFoodTypeAndTimeSlot(foodType, timeSlot);
    }

    public TimeSlot getMeal() {
        return task.getMeal();
    }
}
