package com.solveren.android.foodlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.solveren.android.foodlogging.breakdown.CaloriesBreakdownScreenStrategy;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.common.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Logging foods into a meal of a day, as the log screen does through FoodLoggingController. */
@RunWith(RobolectricTestRunner.class)
public class FoodLoggingTest {

    private Context context;
    private Calendar today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        today = DateUtils.getBeginningOfDay(Calendar.getInstance());
        // The food database is a process-wide singleton that outlives each test's application.
        FoodLoggingUtils.getFoodEntriesTable(context).eraseAllEntries();
    }

    private long log(FoodLoggingController controller, FoodType type, int calories, String nutritionJson) throws Exception {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("unitName", "1 cup");
        long rowId = controller.logFoodFromMasterOrCustomFood(type, "fruits", UUID.randomUUID(), null, calories, 1.0,
                extras, nutritionJson == null ? null : new JSONObject(nutritionJson));
        shadowOf(Looper.getMainLooper()).idle();
        return rowId;
    }

    @Test
    public void loggedFoodsMakeTheDaysTotalsAndCanBeEditedAndDeleted() throws Exception {
        FoodLoggingController lunch = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.LUNCH);
        long apple = log(lunch, FoodType.GREEN, 95, null);
        // Half again the serving of 100 kcal: its sodium and carbohydrate scale with it.
        long pizza = log(lunch, FoodType.RED, 150,
                "{\"servingSize\":{\"calories\":100},\"nutrientsInMg\":{\"sodium\":400,\"carbohydrate\":30000}}");

        FoodDay day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        assertEquals(245, day.getTotalCalories());
        assertEquals(245, day.getCaloriesForTimeSlot(TimeSlot.LUNCH));
        assertEquals(600, day.getTotalSodium());
        assertEquals(45, day.getTotalCarbohydrates());
        assertEquals(150, day.getCaloriesForFoodType(FoodType.RED));

        FoodEntry entry = lunch.getFoodEntryFromId(apple);
        entry.setCalories(120);
        lunch.updateFoodEntry(entry);
        lunch.removeFoodEntry(pizza);
        shadowOf(Looper.getMainLooper()).idle();

        day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        assertEquals(120, day.getTotalCalories());
        assertEquals(1, day.getFoodEntries().size());
        assertNull(lunch.getFoodEntryFromId(pizza));
    }

    @Test
    public void loggingIntoASkippedMealReplacesTheSkipMarker() throws Exception {
        FoodLoggingController dinner = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.DINNER);
        dinner.logSkippedMealMarker();
        assertTrue(dinner.isCurrentMealSkipped());

        log(dinner, FoodType.YELLOW, 200, null);

        FoodDay day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        assertFalse(day.isSkippedMeal(TimeSlot.DINNER));
        assertEquals(1, day.getFoodEntriesForTimeSlot(TimeSlot.DINNER).size());
    }

    @Test
    public void breakdownSharesAndLabelsFollowTheLoggedDay() throws Exception {
        FoodLoggingController breakfast = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.BREAKFAST);
        log(breakfast, FoodType.GREEN, 300, null);
        log(breakfast, FoodType.YELLOW, 450, null);
        log(breakfast, FoodType.RED, 250, null);

        FoodDay day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        assertEquals(30, day.getCaloriePercentageOfFoodType(FoodType.GREEN));
        assertEquals(45, day.getCaloriePercentageOfFoodType(FoodType.YELLOW));
        assertEquals(25, day.getCaloriePercentageByFoodTypeAndTimeSlot(FoodType.RED, TimeSlot.BREAKFAST));

        CaloriesBreakdownScreenStrategy strategy = new CaloriesBreakdownScreenStrategy(context, day);
        int redGoal = day.getCalorieGoalByFoodType(FoodType.RED);
        assertEquals(redGoal, strategy.getNutrientBudget(FoodType.RED, FoodDay.getFoodEntriesByType(day.getFoodEntries(), FoodType.RED)));
        // Green foods show no budget: the "budget" is the green total.
        assertEquals(300, strategy.getNutrientBudget(FoodType.GREEN, FoodDay.getFoodEntriesByType(day.getFoodEntries(), FoodType.GREEN)));
    }
}
