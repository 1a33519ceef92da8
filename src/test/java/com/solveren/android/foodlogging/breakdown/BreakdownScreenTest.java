/*
 * Checks that the day breakdown screen shows the calories logged in one food color against that
 * color's part of the daily budget. The test empties the process-wide food entries table and logs
 * one red lunch entry of 250 Cal for today. It then builds BreakdownActivity and polls the main
 * looper until the expected text appears. The free-space registration comes before the screen is
 * built, because the screen needs the unpacked foods database.
 */
package com.solveren.android.foodlogging.breakdown;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.host.AppStart;
import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.AndroidDatabaseLocations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Calendar;
import java.util.List;

/** The breakdown screen of a logged day, once the foods database is unpacked. */
@RunWith(RobolectricTestRunner.class)
public class BreakdownScreenTest {

    @Test
    public void breakdownShowsEachColorsCaloriesAgainstItsShareOfTheBudget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reset here, as FoodSearchTest does in its set-up, before the screen requests the foods
        // database.
        MasterFoodsDatabaseDefinition.clearInstance();
        ShadowStatFs.registerStats(AndroidDatabaseLocations.getDatabaseFolder(context), 10000, 10000, 10000);
        // Entries from earlier tests in the same process would otherwise add to today's red total.
        FoodLoggingUtils.getFoodEntriesTable(context).eraseAllEntries();
        FoodLoggingController lunch = FoodLoggingUtils.createFoodLoggingController(context,
                DateUtils.getBeginningOfDay(Calendar.getInstance()), TimeSlot.LUNCH);
        // Only the color, the 250 calories and the 1.0 are set; every other field is null.
        lunch.logFoodEntry(FoodEntry.getFoodEntry(null, null, null, FoodType.RED, null, null, null, 250, 1.0, null, null, null), null);

        Activity screen = Robolectric.buildActivity(BreakdownActivity.class).setup().get();
        List<String> texts = null;
        // The screen fills in its text after background work, so each of up to 200 rounds sleeps
        // 25 ms and then runs the main looper's queued tasks. That is about five seconds in all.
        // After the loop, texts holds the last read, so a failed assertion prints what was on
        // screen.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            texts = AppStart.visibleText(screen.getWindow().getDecorView());
            if (texts.contains("250 of 300 Cal")) {
                break;
            }
        }
        // The default budget of 1200 gives red foods a quarter: 300.
        assertTrue(String.valueOf(texts), texts.contains("250 of 300 Cal"));
    }
}
