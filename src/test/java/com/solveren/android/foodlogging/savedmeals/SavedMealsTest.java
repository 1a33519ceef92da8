/*
 * Logs a two-food lunch with a skip marker for yesterday, then saves that lunch under a name
 * without the marker. It then logs the saved meal into today's dinner through
 * SavedMealsController, checks the stored day and the screen that opened, and deletes the saved
 * meal. The main looper is idled after logSavedMeal so that work posted to the main thread runs
 * before the day is read back.
 */
package com.solveren.android.foodlogging.savedmeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.savedmeals.SavedMealData;
import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.MealOverviewActivity;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.common.FragmentContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** A meal saved from one day, logged again into another day's meal. */
@RunWith(RobolectricTestRunner.class)
public class SavedMealsTest {

    @Test
    public void aSavedMealIsLoggedIntoAnotherMealAndShown() {
        Context context = RuntimeEnvironment.getApplication();
        // Entries left behind by another test would add to the dinner totals asserted below.
        FoodLoggingUtils.getFoodEntriesTable(context).eraseAllEntries();
        Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
        // Yesterday is cloned from the truncated today, so the two days are exactly one calendar
        // day apart and both start at the beginning of the day.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);

        FoodLoggingController yesterdaysLunch = FoodLoggingUtils.createFoodLoggingController(context, yesterday, TimeSlot.LUNCH);
        // The marker gives filterSkipMealMarkers something to drop. The dinner count of 2 below
        // shows that it was not carried into the saved meal.
        yesterdaysLunch.logSkippedMealMarker();
        // Only the type, calories and amount are set. The 120 here plus the 280 below make the 400
        // calories expected for dinner.
        yesterdaysLunch.logFoodEntry(FoodEntry.getFoodEntry(null, null, null, FoodType.GREEN, null, null, null, 120, 1.0, null, null, null), null);
        yesterdaysLunch.logFoodEntry(FoodEntry.getFoodEntry(null, null, null, FoodType.RED, null, null, null, 280, 1.0, null, null, null), null);
        // As the save dialog's positive button does: the meal without skip markers, under the name given.
        List<FoodEntry> meal = FoodEntry.filterSkipMealMarkers(yesterdaysLunch.getCurrentlyLoggedMeal());
        SavedMealsTable.getInstance(context).insertSavedMeal(new SavedMealData("Usual lunch", meal), false);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FoodLoggingController todaysDinner = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.DINNER);
        // The controller logs into the meal of the FoodLoggingController it is given, here today's
        // dinner, whatever day the saved meal came from.
        SavedMealsController controller = new SavedMealsController(new FragmentContext(activity), todaysDinner);
        List<SavedMealData> savedMeals = controller.getSavedMeals();
        // The test saved exactly one meal, so a second entry would mean a saved meal was left over
        // from elsewhere.
        assertEquals(1, savedMeals.size());
        controller.logSavedMeal(savedMeals.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        FoodDay day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        assertEquals(400, day.getCaloriesForTimeSlot(TimeSlot.DINNER));
        assertEquals(2, day.getFoodEntriesForTimeSlot(TimeSlot.DINNER).size());
        // Robolectric records the intents the activity starts instead of launching them, so the
        // overview shown after logging is read back here.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(MealOverviewActivity.class.getName(), shown.getComponent().getClassName());

        // Deleting the only saved meal must leave the list empty, which shows the delete reached
        // the same table the controller lists from.
        controller.deleteSavedMeal(savedMeals.get(0));
        assertTrue(controller.getSavedMeals().isEmpty());
    }
}
