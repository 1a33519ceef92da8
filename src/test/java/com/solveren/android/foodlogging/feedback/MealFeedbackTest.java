/*
 * Checks which feedback a logged meal earns and how the feedback screen presents it. Meals are
 * written through FoodLoggingController into the process-wide food entries table, which setUp
 * empties. MealFeedbackController then turns the meal named by a day and time slot into an ordered
 * list of FeedbackModule objects. Some tests check only the module classes through feedbackFor,
 * and others read their texts or drive MealFeedbackActivity. The 1200 Cal default budget drives
 * the numbers: 95 Cal leaves 1105, and 400 + 400 + 500 = 1300 is 100 over. One test sets the first
 * training day, and the @After method removes it.
 */
package com.solveren.android.foodlogging.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.savedmeals.SavedMealsTable;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.solveren.shared.curriculum.configuration.CurriculumConfigurationFactory;
import com.solveren.wlc.curriculum.CurriculumSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The feedback screen after a meal is logged, and which feedback a meal earns. */
@RunWith(RobolectricTestRunner.class)
public class MealFeedbackTest {

    private Context context;
    /**
     * The start of today, used both as the date meals are logged under and as the date the
     * feedback controller reads.
     */
    private Calendar today;

    /**
     * Runs after each test, passed or failed, so a training start saved by the welcome-back test
     * does not leak into later ones.
     */
    @After
    public void forgetTheTrainingStart() {
        // The settings table lives in the same process-wide database.
        SettingsTable.getInstance(context).deleteSetting(Setting.SettingName.FIRST_DAY_OF_TRAINING);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        today = DateUtils.getBeginningOfDay(Calendar.getInstance());
        // The food database is a process-wide singleton that outlives each test's application.
        FoodLoggingUtils.getFoodEntriesTable(context).eraseAllEntries();
    }

    /**
     * Each call builds a new controller for the day and slot and logs a single entry with the
     * given color, category and calories at 1.0; every other field is null.
     */
    private void log(Calendar day, TimeSlot slot, FoodType type, String category, int calories) {
        FoodLoggingUtils.createFoodLoggingController(context, day, slot).logFoodEntry(
                FoodEntry.getFoodEntry(null, null, null, type, null, category, null, calories, 1.0, null, null, null), null);
    }

    /**
     * Reduces the computed feedback to module classes, kept in screen order, so tests compare
     * kinds of feedback without building views.
     */
    private List<Class<?>> feedbackFor(TimeSlot slot) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (FeedbackModule module : new MealFeedbackController(context, LayoutInflater.from(context), today, slot).computeMealFeedback(10)) {
            classes.add(module.getClass());
        }
        return classes;
    }

    @Test
    public void feedbackScreenShowsTheLoggedMealSavesItAndClosesToTheCoach() {
        // 95 Cal at lunch, so the day has 1200 - 95 = 1105 Cal left.
        log(today, TimeSlot.LUNCH, FoodType.GREEN, "fruits", 95);
        // As the meal overview's "done" builds it: the meal's date and time slot.
        Intent intent = ActivityDataUtils.getActivityStarter(context, MealFeedbackActivity.class)
                .withCurrentDate(today).withTimeSlot(TimeSlot.LUNCH).getIntent();
        Activity screen = Robolectric.buildActivity(MealFeedbackActivity.class, intent).setup().get();

        List<String> texts = AppStart.visibleText(screen.getWindow().getDecorView());
        // The first meal of a streak leads; fruit and the calorie summary follow as small views.
        assertEquals("Good start!", texts.get(0));
        assertTrue(String.valueOf(texts), texts.contains("You logged fruit!"));
        assertTrue(String.valueOf(texts), texts.contains("95 Cal\n1105 Cal left for today"));

        // The more menu's one item saves the meal under the name the dialog offers.
        AppStart.tap(screen.findViewById(R.id.meal_feedback_more_menu));
        // The more menu opens as a popup window whose list holds the menu items.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // The row view is built from the adapter, so the test can check its label and hand the
        // same view to performItemClick.
        View saveThisMeal = menu.getAdapter().getView(0, null, menu);
        assertTrue(AppStart.visibleText(saveThisMeal).contains("Save this meal"));
        menu.performItemClick(saveThisMeal, 0, 0);
        // Accepting the dialog saves the meal under its offered name, which is the time slot's
        // name "Lunch".
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_button));
        assertTrue(SavedMealsTable.getInstance(context).getSavedMeals().containsKey("Lunch"));

        AppStart.tap(screen.findViewById(R.id.post_foodlogging_feedback_close_button));
        // Runs the work the close button posts, so finishing and the next started activity can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getNextStartedActivity() != null);
    }

    @Test
    public void aSkippedMealGetsNoFeedbackAndTheScreenGoesToTheCoach() {
        // A skipped-meal marker stands in the slot instead of food.
        FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.DINNER).logSkippedMealMarker();
        assertTrue(feedbackFor(TimeSlot.DINNER).isEmpty());

        Intent intent = ActivityDataUtils.getActivityStarter(context, MealFeedbackActivity.class)
                .withCurrentDate(today).withTimeSlot(TimeSlot.DINNER).getIntent();
        Activity screen = Robolectric.buildActivity(MealFeedbackActivity.class, intent).setup().get();
        // With nothing to show, the screen starts the next activity during setup.
        assertTrue(shadowOf(screen).getNextStartedActivity() != null);
    }

    @Test
    public void qualityFeedbackFollowsTheFoodsCategoryAndColor() {
        // A red salad and a yellow vegetable dish give two modules only, with no quality module
        // among them.
        log(today, TimeSlot.LUNCH, FoodType.RED, "salads", 300);
        log(today, TimeSlot.LUNCH, FoodType.YELLOW, "vegetable_dishes", 150);
        assertEquals(2, feedbackFor(TimeSlot.LUNCH).size());

        // A green salad in the same meal adds quality feedback for salads, placed between the
        // streak and the calorie summary.
        log(today, TimeSlot.LUNCH, FoodType.GREEN, "salads", 90);
        List<Class<?>> feedback = feedbackFor(TimeSlot.LUNCH);
        assertEquals(MealStreakFeedbackModule.class, feedback.get(0));
        assertEquals(QualityFeedbackForSalads.class, feedback.get(1));
        assertEquals(CalorieSummaryFeedbackModule.class, feedback.get(2));
    }

    @Test
    public void aCompleteDayOverBudgetLeadsWithDayCompleteAndTheOverage() {
        // All three meals logged make the day complete, and 400 + 400 + 500 = 1300 Cal is 100 over
        // the 1200 budget.
        log(today, TimeSlot.BREAKFAST, FoodType.YELLOW, "grains", 400);
        log(today, TimeSlot.LUNCH, FoodType.YELLOW, "grains", 400);
        log(today, TimeSlot.DINNER, FoodType.RED, "meats", 500);

        // Asking for two modules gets exactly the leading two.
        List<FeedbackModule> feedback = new MealFeedbackController(context, LayoutInflater.from(context), today, TimeSlot.DINNER)
                .computeMealFeedback(2);
        assertEquals(2, feedback.size());
        assertTrue(feedback.get(0) instanceof DayCompleteFeedbackModule);
        // Over the 1200 budget, day complete has no calories-left line; the summary tells the overage.
        assertNull(feedback.get(0).getText());
        assertEquals("100 Cal over budget today", feedback.get(1).getText());
    }

    @Test
    public void aSaltyMealLeadsWithSodiumWhenTheCurriculumTracksIt() throws Exception {
        // The HTN curriculum is the one this test uses to have sodium tracked.
        new CurriculumSettings(context).setCurriculumAssignment(new CurriculumAssignment(null, Curriculum.HTN,
                CurriculumConfigurationFactory.get(Curriculum.HTN), null));
        FoodLoggingController lunch = FoodLoggingUtils.createFoodLoggingController(context, today, TimeSlot.LUNCH);
        // The JSON gives the serving 200 calories and 2000 mg sodium; at 1.0 serving, the headline
        // reads 2000 mg.
        lunch.logFoodFromMasterOrCustomFood(FoodType.RED, "soups", null, null, 200, 1.0, null,
                new JSONObject("{\"servingSize\":{\"calories\":200},\"nutrientsInMg\":{\"sodium\":2000}}"));

        List<FeedbackModule> feedback = new MealFeedbackController(context, LayoutInflater.from(context), today, TimeSlot.LUNCH)
                .computeMealFeedback(1);
        assertTrue(feedback.get(0) instanceof SodiumSummaryFeedbackModule);
        assertEquals("2000 mg sodium", feedback.get(0).getHeadline());
    }

    @Test
    public void aReturningUsersFirstMealIsWelcomedBack() {
        // Training began five days ago, and the last meal before today was three days ago. Today's
        // breakfast is therefore the first meal after a gap of whole days.
        Calendar started = (Calendar) today.clone();
        started.add(Calendar.DATE, -5);
        SettingsTable.getInstance(context).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, started);
        Calendar threeDaysAgo = (Calendar) today.clone();
        threeDaysAgo.add(Calendar.DATE, -3);
        log(threeDaysAgo, TimeSlot.DINNER, FoodType.GREEN, "vegetables", 100);
        log(today, TimeSlot.BREAKFAST, FoodType.YELLOW, "grains", 300);

        assertEquals(WelcomeBackFeedbackModule.class, feedbackFor(TimeSlot.BREAKFAST).get(0));

        // Lunch today as well: no longer the first meal back.
        log(today, TimeSlot.LUNCH, FoodType.YELLOW, "grains", 300);
        assertEquals(MealStreakFeedbackModule.class, feedbackFor(TimeSlot.LUNCH).get(0));
    }

    @Test
    public void theMealStreakRunsBackOverWholeDaysUntilAMissedMeal() {
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        Calendar twoDaysAgo = (Calendar) today.clone();
        twoDaysAgo.add(Calendar.DATE, -2);
        // Every meal the calculator counts is logged yesterday, so that day is whole whatever the
        // list holds.
        for (TimeSlot meal : MealStreakCalculator.MEALS_IN_STREAK) {
            log(yesterday, meal, FoodType.GREEN, "fruits", 50);
        }
        // Lunch two days ago is left out on purpose: the streak, counted back from today, stops at
        // that gap, and breakfast before it is outside.
        log(twoDaysAgo, TimeSlot.DINNER, FoodType.GREEN, "fruits", 50);
        log(twoDaysAgo, TimeSlot.BREAKFAST, FoodType.GREEN, "fruits", 50);
        // Today's dinner and lunch are still to come; they don't break the streak.
        log(today, TimeSlot.BREAKFAST, FoodType.GREEN, "fruits", 50);

        MealStreakCalculator.MealStreak streak = new MealStreakCalculator(context).computeMealStreak();
        // Breakfast today, three yesterday, dinner two days ago; the missed lunch ends it.
        assertEquals(5, streak.getLength());
        assertTrue(streak.isMealInStreak(twoDaysAgo, TimeSlot.DINNER));
        assertTrue(!streak.isMealInStreak(twoDaysAgo, TimeSlot.BREAKFAST));
    }
}
