/*
 * Fills a NoomUser with food-log attributes for the day before its task generation date, read from
 * the food entries table. Food category codes are gathered across up to three consecutive logged
 * days ending yesterday, while meal count, calories and the green, yellow and red calorie shares
 * come from yesterday alone. When yesterday has no food day, no attribute is set at all.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.common.utils.DateUtils;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FoodDataLoader implements DataLoader {
    private Context appContext;

    /**
     * Most days, counting yesterday, whose categories feed RECENT_FOOD_CATEGORIES; with 3 the loop
     * below looks back at most two further days.
     */
    private static int RECENT_DAYS_COUNT = 3;

    public FoodDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void populateAttributes(NoomUser noomUser) {
        Calendar yesterday = noomUser.getTaskGenerationDate();
        // Steps the calendar back one day; the loop below calls the same helper on the same object
        // to keep walking backwards.
        DateUtils.addDaysToDate(yesterday, -1);

        FoodEntriesTable foodTable = FoodEntriesTable.createInstance(appContext);
        FoodDay yesterFoodDay = foodTable.getFoodDay(yesterday);

        if(yesterFoodDay != null) {
            List<FoodDay> recentFoodDays = new ArrayList<FoodDay>();
            recentFoodDays.add(yesterFoodDay);

            // Stops at the first day with no food day, so only an unbroken run counts: if two days
            // ago is missing, three days ago is never read even if it was logged.
            for (int i = 1; i < RECENT_DAYS_COUNT; i++) {
                DateUtils.addDaysToDate(yesterday, -1);
                FoodDay foodDay = foodTable.getFoodDay(yesterday);
                if (foodDay == null) {
                    break;
                }
                recentFoodDays.add(foodDay);
            }

            Set<String> foodCategories = new HashSet<String>();
            for (FoodDay day : recentFoodDays) {
                if(day != null) {
                    foodCategories.addAll(getFoodCategoriesForFoodDay(day));
                }
            }

            noomUser.setAttribute(NoomUserAttribute.RECENT_FOOD_CATEGORIES, foodCategories);

            noomUser.setAttribute(NoomUserAttribute.YESTERDAY_NUMBER_OF_MEALS_LOGGED, yesterFoodDay.getFoodEntries().size());
            noomUser.setAttribute(NoomUserAttribute.YESTERDAY_CALORIES, yesterFoodDay.getTotalCalories());
            noomUser.setAttribute(NoomUserAttribute.YESTERDAY_CALORIES_PERCENT_GREEN, yesterFoodDay.getCaloriePercentageOfFoodType(FoodType.GREEN));
            noomUser.setAttribute(NoomUserAttribute.YESTERDAY_CALORIES_PERCENT_YELLOW, yesterFoodDay.getCaloriePercentageOfFoodType(FoodType.YELLOW));
            noomUser.setAttribute(NoomUserAttribute.YESTERDAY_CALORIES_PERCENT_RED, yesterFoodDay.getCaloriePercentageOfFoodType(FoodType.RED));
        }
    }

    /**
     * Collects the distinct non-null category codes of one day's entries; a day with no entries
     * gives an empty set.
     */
    private static Set<String> getFoodCategoriesForFoodDay(FoodDay day) {
        Set<String> foodCategories = new HashSet<String>();
        for (FoodEntry entry : day.getFoodEntries()) {
            if (entry.getFoodCategoryCode() != null) {
                foodCategories.add(entry.getFoodCategoryCode());
            }
        }
        return foodCategories;
    }
}
