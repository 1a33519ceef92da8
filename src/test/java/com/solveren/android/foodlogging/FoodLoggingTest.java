/*
 * Logs foods into the meals of today and checks both the stored day and the screens built on it.
 * The table of entries is emptied before each test, and most tests log through a
 * FoodLoggingController made for one date and time slot, then read back a FoodDay from the same
 * table for its totals, shares and skipped meals. The screen tests launch the meal overview, the
 * custom food screen and the nutrition facts card with intents built as the app's screens build
 * them, idle the main looper after each action, and check visible text, dialogs and the entries
 * the controller then holds.
 */
package com.solveren.android.foodlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.utils.ActivityLauncher;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.foodlogging.breakdown.CaloriesBreakdownScreenStrategy;
import com.solveren.android.foodlogging.feedback.MealFeedbackActivity;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.FoodSearch;
import com.solveren.android.foodlogging.fooddatabase.FoodSearchOnAndroid;
import com.solveren.android.foodlogging.fooddatabase.FoodSearchTest;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SearchResult;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.ui.common.ModalCardFragment;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Logging foods into a meal of a day, through FoodLoggingController as the log screens do, and on the meal and custom food screens. */
@RunWith(RobolectricTestRunner.class)
public class FoodLoggingTest {

    private Context context;
    /**
     * Start of the current day; every test logs into and reads this date.
     */
    private Calendar today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        today = DateUtils.getBeginningOfDay(Calendar.getInstance());
        // The food database is a process-wide singleton that outlives each test's application.
        FoodLoggingUtils.getFoodEntriesTable(context).eraseAllEntries();
    }

    /**
     * Logs one food under the fruits category with a new random UUID and a unit name of 1 cup,
     * adding nutrition JSON only when given; it returns the row id the controller assigns, which
     * the tests later use to edit or remove the entry, and idles the main looper so anything the
     * logging posted has run before the table is read.
     */
    private long log(FoodLoggingController controller, FoodType type, int calories, String nutritionJson) throws Exception {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("unitName", "1 cup");
        long rowId = controller.logFoodFromMasterOrCustomFood(type, "fruits", UUID.randomUUID(), null, calories, 1.0,
                extras, nutritionJson == null ? null : new JSONObject(nutritionJson));
        shadowOf(Looper.getMainLooper()).idle();
        return rowId;
    }

    /**
     * Two lunch foods make the day's totals; editing one and removing the other must show in a
     * fresh read of the day.
     */
    @Test
    public void loggedFoodsMakeTheDaysTotalsAndCanBeEditedAndDeleted() throws Exception {
        FoodLoggingController lunch = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.LUNCH);
        long apple = log(lunch, FoodType.GREEN, 95, null);
        // Half again the serving of 100 kcal: its sodium and carbohydrate scale with it.
        long pizza = log(lunch, FoodType.RED, 150,
                "{\"servingSize\":{\"calories\":100},\"nutrientsInMg\":{\"sodium\":400,\"carbohydrate\":30000}}");

        FoodDay day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        // 95 for the apple plus 150 for the pizza.
        assertEquals(245, day.getTotalCalories());
        assertEquals(245, day.getCaloriesForTimeSlot(TimeSlot.LUNCH));
        // Only the pizza has nutrients: 150 kcal of a 100 kcal serving is 1.5 servings, so 400 mg
        // sodium becomes 600 mg and 30000 mg carbohydrate becomes 45000 mg, counted as 45 g.
        assertEquals(600, day.getTotalSodium());
        assertEquals(45, day.getTotalCarbohydrates());
        assertEquals(150, day.getCaloriesForFoodType(FoodType.RED));

        // Edited through the controller by row id; the FoodDay read below must see the new 120.
        FoodEntry entry = lunch.getFoodEntryFromId(apple);
        entry.setCalories(120);
        lunch.updateFoodEntry(entry);
        lunch.removeFoodEntry(pizza);
        // Idled so the update and the removal have run before the table is read again.
        shadowOf(Looper.getMainLooper()).idle();

        day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        // Only the edited apple remains: 120 kcal in one entry.
        assertEquals(120, day.getTotalCalories());
        assertEquals(1, day.getFoodEntries().size());
        // A removed row id gives null.
        assertNull(lunch.getFoodEntryFromId(pizza));
    }

    /**
     * A skip marker on dinner must give way to the first food logged there: the meal is no longer
     * skipped and holds that food.
     */
    @Test
    public void loggingIntoASkippedMealReplacesTheSkipMarker() throws Exception {
        FoodLoggingController dinner = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.DINNER);
        dinner.logSkippedMealMarker();
        assertTrue(dinner.isCurrentMealSkipped());

        log(dinner, FoodType.YELLOW, 200, null);

        FoodDay day = FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(today);
        assertFalse(day.isSkippedMeal(TimeSlot.DINNER));
        // One entry, so the marker is not listed beside the food.
        assertEquals(1, day.getFoodEntriesForTimeSlot(TimeSlot.DINNER).size());
    }

    /**
     * 300 + 450 + 250 = 1000 kcal gives shares of 30, 45 and 25 percent; all three foods are at
     * breakfast, so red's share by type and slot is the same 25.
     */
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

        // Built on the FoodDay just read, the breakdown must give red's budget as the day's red
        // goal.
        CaloriesBreakdownScreenStrategy strategy = new CaloriesBreakdownScreenStrategy(context, day);
        int redGoal = day.getCalorieGoalByFoodType(FoodType.RED);
        assertEquals(redGoal, strategy.getNutrientBudget(FoodType.RED, FoodDay.getFoodEntriesByType(day.getFoodEntries(), FoodType.RED)));
        // Green foods show no budget: the "budget" is the green total.
        assertEquals(300, strategy.getNutrientBudget(FoodType.GREEN, FoodDay.getFoodEntriesByType(day.getFoodEntries(), FoodType.GREEN)));
    }

    /**
     * Two foods found in the packaged database are logged at lunch; the meal overview must list
     * them, remove one with its delete button and move on to the feedback screen on save.
     */
    @Test
    public void theMealOverviewListsTheLoggedFoodsAndSaveLeadsToFeedback() throws Exception {
        PreloadedDatabase<MasterFoodsDatabaseDefinition> foods = FoodSearchTest.unpackFoodsDatabase(context);
        FoodLoggingController lunch = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.LUNCH);
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("unitName", "1 medium");
        for (String name : new String[] {"Apple", "Banana"}) {
            // The first result of the default ranking for each name is logged with its own food
            // type and master UUID.
            SearchResult food = FoodSearchOnAndroid.create(context, foods, null, null,
                    FoodSearch.getDefaultFullTextSearchResultRanker(foods, false), name).search().getSearchResults().get(0);
            lunch.logFoodFromMasterOrCustomFood(food.getFoodType(), "fruits", food.getSource().getMasterFoodUuid(), null,
                    name.equals("Apple") ? 95 : 121, 1.0, extras, null);
        }
        // Idled once after both foods are logged, before the screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = ActivityDataUtils.getActivityStarter(context, MealOverviewActivity.class)
                .withCurrentDate(today).withTimeSlot(TimeSlot.LUNCH).getIntent();
        Activity screen = Robolectric.buildActivity(MealOverviewActivity.class, intent).setup().get();
        // 95 + 121 kcal gives the 216 Cal total at the top of the expected text.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest first, each under its delete button, below the meal's total; no empty-state text beside them.
        assertEquals(Arrays.asList("216 Cal", "Delete", "Banana", "121 Cal", "Delete", "Apple", "95 Cal", "Add more food", "Lunch", "Save"),
                AppStart.visibleText(screen.getWindow().getDecorView()));

        // A tap on a row below its delete button opens the food to edit; the row's delete button removes it at once.
        ListView list = screen.findViewById(android.R.id.list);
        // The first child is the banana row, since the latest food is listed first.
        View banana = list.getChildAt(0);
        // A down and an up at one point with event times of 0 make a tap rather than a long press;
        // y lies 2 px inside the row's bottom edge.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, banana.getBottom() - 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, banana.getBottom() - 2, 0));
        // One second of looper time lets the list's posted and delayed click handling run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row opens the edit card: a started activity whose extra names LogFoodFragment as the
        // fragment to host.
        assertEquals(LogFoodFragment.class.getName(), shadowOf(screen).getNextStartedActivity().getStringExtra("EXTRA_FRAGMENT_CLASS_NAME"));
        // The delete button must have a height, so the tap below lands on a laid-out view.
        assertTrue(banana.findViewById(R.id.food_item_delete).getHeight() > 0);
        AppStart.tap(banana.findViewById(R.id.food_item_delete));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the apple is left, so the meal total drops to its 95 Cal.
        assertEquals(Arrays.asList("95 Cal", "Delete", "Apple", "95 Cal", "Add more food", "Lunch", "Save"),
                AppStart.visibleText(screen.getWindow().getDecorView()));
        // The controller sees the removal too, not only the list.
        assertEquals(1, lunch.getCurrentlyLoggedMeal().size());

        // Save moves on to the meal feedback screen.
        AppStart.tap(screen.findViewById(R.id.meal_overview_save));
        assertEquals(MealFeedbackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A custom food screen started with a query and no search results must log nothing without a
     * name, log the typed calories once named, and then store the details typed afterwards in that
     * same entry.
     */
    @Test
    public void aCustomFoodIsLoggedWithItsTypedCaloriesAndThenItsDetails() throws Exception {
        FoodSearchTest.unpackFoodsDatabase(context);
        UUID customFood = UUID.randomUUID();
        // As the search's "no match" footer starts it, with the query as the name.
        Intent intent = ActivityLauncher.withActivityClass(context, LogCustomFoodActivity.class, LogCustomFoodActivity.Extras.values())
                .withExtras(ActivityDataUtils.getActivityStarter(context, LogCustomFoodActivity.class)
                        .withCurrentDate(today).withTimeSlot(TimeSlot.LUNCH).getIntent().getExtras())
                .withExtra(LogCustomFoodActivity.Extras.SOURCE, new FoodLoggingSource().setCustomFoodUuid(customFood).setQuery("Grandma's stew"))
                .withExtra(LogCustomFoodActivity.Extras.NUM_SEARCH_RESULTS, 0)
                .getCurrentIntent();
        Activity screen = Robolectric.buildActivity(LogCustomFoodActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = screen.findViewById(R.id.log_custom_food_name);
        assertEquals("Grandma's stew", name.getText().toString());

        // Without a name nothing is logged and the screen says why.
        name.setText("");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(AppStart.visibleText(screen.getWindow().getDecorView()).contains("Enter a name for the food."));
        // A controller for the same date and slot reads what the screen logged.
        FoodLoggingController lunch = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.LUNCH);
        // The meal is still empty, so the failed done stored nothing.
        assertTrue(lunch.getCurrentlyLoggedMeal().isEmpty());

        name.setText("Grandma's stew");
        ((EditText) screen.findViewById(R.id.log_custom_food_calories)).setText("350");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // Idled so the logging and the dialog asking for details are done before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Logged at once; asked for details, it shows their fields and saves them into the same entry.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_button));
        ((EditText) screen.findViewById(R.id.log_custom_food_info_sugar)).setText("12");
        ((EditText) screen.findViewById(R.id.log_custom_food_info_sodium)).setText("800");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is now the thanks, not the one asking for details.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleText(thanks.getWindow().getDecorView()).contains("Thanks for adding this food!"));

        FoodEntry entry = lunch.getCurrentlyLoggedMeal().get(0);
        // Still one entry, so saving the details did not log a second food.
        assertEquals(1, lunch.getCurrentlyLoggedMeal().size());
        // A new custom food has no color until it is rated: it is logged without a food type.
        assertNull(entry.getFoodType());
        assertEquals(350, entry.getCaloriesForFoodEntry());
        assertEquals(customFood, entry.getCustomFoodUuid());
        // 12 g sugar and 800 mg sodium, as typed.
        assertEquals(Integer.valueOf(12), entry.getCustomFoodDetails().getSugarInGrams());
        assertEquals(Integer.valueOf(800), entry.getCustomFoodDetails().getSodiumInMiligrams());
    }

    /**
     * A custom food logged with 200 kcal and 9 g fat, then edited with only the sugar typed: the
     * save must add the sugar and keep the fat.
     */
    @Test
    public void editingACustomFoodKeepsTheDetailsThatAreNotRetyped() throws Exception {
        FoodSearchTest.unpackFoodsDatabase(context);
        FoodLoggingSource source = new FoodLoggingSource().setCustomFoodUuid(UUID.randomUUID()).setQuery("Aunt's soup");
        // The date and lunch slot extras, reused for the first screen and for the edit screen.
        Bundle meal = ActivityDataUtils.getActivityStarter(context, LogCustomFoodActivity.class)
                .withCurrentDate(today).withTimeSlot(TimeSlot.LUNCH).getIntent().getExtras();
        Activity screen = Robolectric.buildActivity(LogCustomFoodActivity.class, ActivityLauncher.withActivityClass(context,
                LogCustomFoodActivity.class, LogCustomFoodActivity.Extras.values()).withExtras(meal)
                .withExtra(LogCustomFoodActivity.Extras.SOURCE, source).getCurrentIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.log_custom_food_calories)).setText("200");
        // The first done logs the 200 kcal entry; the dialog button then opens the detail fields.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_button));
        ((EditText) screen.findViewById(R.id.log_custom_food_info_total_fat)).setText("9");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        FoodLoggingController lunch = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.LUNCH);
        // The fat is in the stored entry before the edit.
        assertEquals(Integer.valueOf(9), lunch.getCurrentlyLoggedMeal().get(0).getCustomFoodDetails().getFatInGrams());

        // Opened again from the meal to edit it, and saved with only the sugar typed in.
        Activity edit = Robolectric.buildActivity(LogCustomFoodActivity.class, ActivityLauncher.withActivityClass(context,
                LogCustomFoodActivity.class, LogCustomFoodActivity.Extras.values()).withExtras(meal)
                .withExtra(LogCustomFoodActivity.Extras.SOURCE, new FoodLoggingSource().setCustomFoodUuid(source.getCustomFoodUuid()))
                .withExtra(LogCustomFoodActivity.Extras.EDIT_FOOD_ENTRY_ID, lunch.getCurrentlyLoggedMeal().get(0).getRowId())
                .getCurrentIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.log_custom_food_info_sugar)).setText("4");
        // With EDIT_FOOD_ENTRY_ID given, the screen is saved with action_save rather than
        // action_done.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // The same single entry, read again after the save.
        FoodEntry entry = lunch.getCurrentlyLoggedMeal().get(0);
        assertEquals(Integer.valueOf(4), entry.getCustomFoodDetails().getSugarInGrams());
        // The 9 g fat typed in the first session survives a save in which the fat field was not
        // retyped.
        assertEquals(Integer.valueOf(9), entry.getCustomFoodDetails().getFatInGrams());
    }

    /**
     * The nutrition card for a food must wait for the foods database to be unpacked again, then
     * show the food scaled to its logged calories without closing.
     */
    @Test
    public void theNutritionFactsWaitForTheFoodsDatabaseToBeUnpacked() throws Exception {
        FoodSearchTest.unpackFoodsDatabase(context);
        // Gone again, as after the app's storage was cleared: the screen opens while it is unpacked anew.
        MasterFoodsDatabaseDefinition.getInstance().getManager(context).deleteDatabaseFile();
        // The apple of the packaged foods, logged at twice its serving of 95 kcal, as the log food screen opens it.
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(context, NutritionFactsLabelFragment.class,
                ActivityLauncher.withEmptyIntent(context, NutritionFactsLabelFragment.Extras.values(), ModalCardFragment.Extras.values())
                        .withExtra(NutritionFactsLabelFragment.Extras.FOOD_UUID, UUID.fromString("f6e8020a-aa21-59b8-837f-c036cc2cfa56"))
                        .withExtra(NutritionFactsLabelFragment.Extras.CALORIES_AMOUNT, 190)
                        .withExtra(ModalCardFragment.Extras.NUMBER_OF_EXISTING_CARDS, 1).getCurrentIntent().getExtras());
        // The activity is set up while the database file is missing; waitUntil then polls until
        // the food's name appears among the visible text.
        Activity screen = Robolectric.buildActivity(SimpleModalCardActivity.class, intent).setup().get();
        AppStart.waitUntil(() -> AppStart.visibleText(screen.getWindow().getDecorView()).contains("Apple"));
        // Filled once it is there, scaled to the logged calories: twice the 182 g serving; the card stays open.
        assertTrue(AppStart.visibleText(screen.getWindow().getDecorView()).containsAll(Arrays.asList("Serving size", "364.0 g")));
        assertFalse(screen.isFinishing());
    }
}
