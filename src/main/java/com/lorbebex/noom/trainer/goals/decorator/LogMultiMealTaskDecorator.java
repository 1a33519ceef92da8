/*
 * Scores and describes a daily meal-logging task from the day's logged food and from whether the
 * day was marked finished. The constructor loads the food day for the task's time, and
 * computeScore reloads it. The title, subtitle, trainer message and action intent therefore read
 * the food day as it was at the last score computation or at construction. A finished day forces a
 * full score and switches the feedback and subtitle to strings picked at random from arrays. The
 * remaining getters and the meal-count setter pass straight through to the wrapped task.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.TodayFragment;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.wlc.path.model.FinishDayTable;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.solveren.wlc.ui.tasklist.taskviews.fourdayramp.LearnAboutFoodLoggingUtils;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.goals.LogMultiMealTask;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Random;

public class LogMultiMealTaskDecorator extends TaskWrappingTaskDecorator<LogMultiMealTask>
{
    private FoodEntriesTable foodEntriesTable;
    private FinishDayTable finishDayTable;
    /**
     * Food day for the task's time. It can be null when nothing is stored, and computeScore treats
     * that case as a score of 0.
     */
    private FoodDay foodDay;
    
    public LogMultiMealTaskDecorator(LogMultiMealTask task, Context appContext)
    {
        super(task, appContext);

        finishDayTable = new FinishDayTable(appContext);
        foodEntriesTable = new FoodEntriesTable(appContext);
        foodDay = foodEntriesTable.getFoodDay(task.getTime());
    }

    @Override
    public float computeScore()
    {
        // Reloaded on every score computation, so the title, subtitle and message methods see
        // meals logged after construction.
        foodDay = foodEntriesTable.getFoodDay(task.getTime());
        
        float score = 0;

        if (foodDay == null)
        {
            score = 0;
        }
        else
        {
            // Outside intro mode, meals earn at most half the score, so only a finished day
            // reaches 1. Example: 2 of 3 meals logged gives min(1, 2/3) * 0.5, about 0.33. In
            // intro mode the same meals give about 0.67.
            float mealScoreMultiplier = 0.5f;
            if (isIntroModeEnabled())
                mealScoreMultiplier = 1f;

            // The finished-day check runs before the meal count, so a finished day scores 1 even
            // when the task asks for zero meals. Zero meals is caught here before getMealScore
            // would divide by it.
            if (finishDayTable.isDayFinished(task.getTime()))
                score = 1f;
            else if (task.getNumberOfMealsInTask() == 0)
                score = 0f;
            else
                score = getMealScore() * mealScoreMultiplier;
        }

        return score;
    }

    /**
     * Ratio of logged meals to the meals the task asks for, capped at 1. Outside intro mode only
     * non-snack meals count; intro mode uses getMealCount instead. The count is a float, so 1 of 3
     * gives 0.33 rather than the 0 of integer division. A task asking for zero meals yields
     * infinity or NaN instead of an exception. computeScore checks for zero before calling this.
     */
    private float getMealScore()
    {
        float numberOfMealsLogged = foodDay.getNonSnackMealCount();

        if (task.isIntroModeEnabled())
            numberOfMealsLogged = foodDay.getMealCount();

        return Math.min(1f, numberOfMealsLogged / task.getNumberOfMealsInTask());
    }

    @Override
    public Intent getActionIntent()
    {
        // Intent for the food-logging screen shown inside a modal card that returns to the
        // trainer, then dated to the task's day.
        Intent todayActivityThatReturnsToTraniner = NoomCoachFlowUtils.getIntentForActivityThatReturnsToTrainer(
                appContext, SimpleModalCardActivity.class).putExtras(
                SimpleModalCardActivity.createExtras(TodayFragment.class));

        Intent intent = ActivityDataUtils.getActivityStarter(appContext, todayActivityThatReturnsToTraniner)
                .withCurrentDate(task.getTime())
                .getIntent();

        int mealCount = foodDay.getMealCount();
        // In intro mode with nothing logged yet, the screen opens in its learn-about mode.
        if (task.isIntroModeEnabled() && mealCount < 1)
        {
           LearnAboutFoodLoggingUtils.turnOnLearnAboutMode(intent);
        }

        return intent;
    }

    @Override
    public int getIconResId()
    {
        return isDone() ? R.drawable.task_icon_log_food_done : R.drawable.task_icon_log_food;
    }

    @Override
    public String getTrainerMessage()
    {
        String message = null;
        
        // A finished day gets random general feedback. Otherwise, a full meal score (taken without
        // the half multiplier) gets the all-meals message. Any other case names the last time slot
        // logged.
        if (finishDayTable.isDayFinished(task.getTime()))
        {
            String[] feedbackMessages = appContext.getResources().getStringArray(R.array.log_meals_task_general_feedback);
            message = feedbackMessages[new Random().nextInt(feedbackMessages.length)];
        }
        else if (getMealScore() >= 1f)
        {
            message = appContext.getString(R.string.log_meals_task_all_meals_feedback);
        }
        else
        {
            TimeSlot timeSlot = foodDay.lastTimeSlotLogged();
            message = appContext.getString(R.string.log_meals_task_feedback, TimeSlotUtils.getSlotLongNameLowerCase(
                    timeSlot, appContext));
        }

        return message;
    }

    @Override
    public String getTitle()
    {
        // The title depends first on whether any main meal slots are still unlogged. The
        // finished-day flag is consulted only when none remain.
        ArrayList<TimeSlot> unfinishedMainMeals = foodDay.getListOfUnfinishedMainMealTimeSlots();
        
        if (unfinishedMainMeals.size() == 0)
        {
            if (finishDayTable.isDayFinished(task.getTime()))
                return appContext.getString(R.string.log_meals_task_title_day_finished);
            else
                return appContext.getString(R.string.log_meals_task_title_day_not_finished);
        }
        else
        {
            return appContext.getString(R.string.log_meals_task_title);
        }
    }

    @Override
    public String getSecondaryText()
    {
        // The subtitle branches on the count of logged main meals. With none it uses a fixed
        // string, with one it names that meal, with two it names the missing one, and with three
        // or more it uses another fixed string. A finished day overrides every count.
        ArrayList<TimeSlot> finishedMainMeals = foodDay.getListOfFinishedMainMealTimeSlots();
        int numberOfLoggedMainMeals = finishedMainMeals.size();

        if (finishDayTable.isDayFinished(task.getTime()))
        {
            String[] subtitles = appContext.getResources().getStringArray(
                    R.array.log_meals_task_subtitle_day_finished);
            return subtitles[new Random().nextInt(subtitles.length)];
        }
        else if (numberOfLoggedMainMeals == 0)
        {
            return appContext.getString(R.string.log_meals_task_subtitle_no_meals_logged);
        }
        else if (numberOfLoggedMainMeals == 1)
        {
            TimeSlot loggedMeal = finishedMainMeals.get(0);
            String mealName = TimeSlotUtils.getSlotLongName(loggedMeal, appContext);

            return appContext.getString(R.string.log_meals_task_subtitle_one_meal_logged, mealName);
        }
        else if (numberOfLoggedMainMeals == 2)
        {
            // With two logged, the missing meal is taken as the first unfinished main slot.
            TimeSlot missingMeal = foodDay.getListOfUnfinishedMainMealTimeSlots().get(0);
            String missingMealName = TimeSlotUtils.getSlotLongName(missingMeal, appContext);

            return appContext.getString(R.string.log_meals_task_subtitle_two_meals_logged, missingMealName);
        }
        else
        {
            return appContext.getString(R.string.log_meals_task_subtitle_three_meals_logged);
        }
    }

    /**
     * Returns the food day as last loaded, which stays as it was until computeScore or the
     * constructor loads it again.
     */
    public FoodDay getFoodDay()
    {
        return foodDay;
    }

    public boolean isIntroModeEnabled()
    {
        return task.isIntroModeEnabled();
    }

    public int getNumberOfMealsInTask()
    {
        return task.getNumberOfMealsInTask();
    }

    public void setNumberOfMealsInTask(int numberOfMealsInTask)
    {
        task.setNumberOfMealsInTask(numberOfMealsInTask);
    }
}
