/*
 * Tests the foods database that ships as an asset: unpacking it, searching it by name and barcode,
 * and the add-to-meal screens built on it. unpackFoodsDatabase requests the database through its
 * manager and waits for the listener's outcome. Other tests reuse it, RecipeScreenTest among them.
 * setUp clears the database definition and the search caches, so each test unpacks and ranks from
 * scratch. The barcode test follows one flow: a scan that matches opens a food card; a scan with
 * no match shows a dialog; its cancel button leads to the search tab; and the card, once landed,
 * logs a portion into today's lunch. The last test gives the folder a single free block and
 * expects the NOT_ENOUGH_SPACE failure with no file left behind.
 */
package com.solveren.android.foodlogging.fooddatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.foodlogging.AddItemsToMealActivity;
import com.solveren.android.foodlogging.BarcodeCaptureFragment;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.LogCustomFoodActivity;
import com.solveren.android.foodlogging.LogFoodFragment;
import com.solveren.android.foodlogging.fooddatabase.ranking.IFullTextSearchResultRanker;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.AndroidDatabaseLocations;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseFailure;
import com.solveren.wlc.databases.PreloadedDatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FoodSearchTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MasterFoodsDatabaseDefinition.clearInstance();
        FoodSearch.clearCaches();
    }

    /** Unpacks the foods asset through the definition's manager, as the screens request it. */
    public static PreloadedDatabase<MasterFoodsDatabaseDefinition> unpackFoodsDatabase(Context context) throws Exception {
        // Robolectric's StatFs reports no free space until told; give the databases folder 40 MB.
        ShadowStatFs.registerStats(AndroidDatabaseLocations.getDatabaseFolder(context), 10000, 10000, 10000);
        // The anonymous listener cannot assign a local, so it writes to this one-slot array. The
        // slot holds either the database or the failure reason, whichever callback fires.
        final Object[] outcome = new Object[1];
        MasterFoodsDatabaseDefinition.getInstance().getManager(context).requestDatabase(
                new PreloadedDatabaseManager.DatabaseLoadingListener<MasterFoodsDatabaseDefinition>() {
                    public void onLoadingStarted() { }
                    public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) { outcome[0] = database; }
                    public void onLoadingFailed(PreloadedDatabaseFailure reason) { outcome[0] = reason; }
                });
        // Stops as soon as either callback has filled the slot, or after 200 rounds of 25 ms, each
        // running the main looper's queue.
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure, the message shows the failure reason or null.
        assertTrue("unpacking gave " + outcome[0], outcome[0] instanceof PreloadedDatabase);
        // instanceof checked only the raw type, so the generic cast is unchecked.
        @SuppressWarnings("unchecked")
        PreloadedDatabase<MasterFoodsDatabaseDefinition> database = (PreloadedDatabase<MasterFoodsDatabaseDefinition>) outcome[0];
        return database;
    }

    @Test
    public void searchFindsFoodsByNamePrefixRankedByPopularity() throws Exception {
        PreloadedDatabase<MasterFoodsDatabaseDefinition> database = unpackFoodsDatabase(context);
        // One ranker serves all three searches below.
        IFullTextSearchResultRanker ranker = FoodSearch.getDefaultFullTextSearchResultRanker(database, false);

        // "Chick" matches the start of both chicken foods, and the higher rank comes first.
        List<SearchResult> results = FoodSearchOnAndroid.create(context, database, null, null, ranker, "Chick")
                .search().getSearchResults();
        assertEquals(2, results.size());
        assertEquals("Chicken breast, grilled", results.get(0).getItemTitle());
        assertEquals("Chicken broth", results.get(1).getItemTitle());
        assertTrue(results.get(0).getRank() > results.get(1).getRank());

        // Every word must match the start of a word of the food; the same ranker serves the next search.
        List<SearchResult> twoWords = FoodSearchOnAndroid.create(context, database, null, null, ranker, "brown ri")
                .search().getSearchResults();
        assertEquals(1, twoWords.size());
        assertEquals("Brown rice, cooked", twoWords.get(0).getItemTitle());
        // A prefix that starts no word of any food gives an empty list rather than null.
        assertTrue(FoodSearchOnAndroid.create(context, database, null, null, ranker, "zzq").search().getSearchResults().isEmpty());
    }

    @Test
    public void barcodeFindsFoodInAnyOfItsLeadingZeroForms() throws Exception {
        PreloadedDatabase<MasterFoodsDatabaseDefinition> database = unpackFoodsDatabase(context);
        // The table reads the unpacked SQLite file directly, without any screen.
        FoodTable table = FoodTableFactory.createFoodTable(SqliteAbstraction.onAndroid(database.getDatabase()), context);
        // Stored as the 12-digit UPC-A 011110501117.
        assertEquals("Whole wheat bread", table.findByBarcodeAndAlternativeBarcode("011110501117").getName());
        // One and two extra leading zeros, 13 and 14 digits, still find the 12-digit stored code.
        assertEquals("Whole wheat bread", table.findByBarcodeAndAlternativeBarcode("0011110501117").getName());
        assertEquals("Whole wheat bread", table.findByBarcodeAndAlternativeBarcode("00011110501117").getName());
        // A well-formed code that is not stored gives null.
        assertNull(table.findByBarcodeAndAlternativeBarcode("012345678905"));
    }

    @Test
    public void aScannedBarcodeOpensItsFoodOrOffersToScanAgainOrGoBackToSearch() throws Exception {
        unpackFoodsDatabase(context);
        // The extra opens the screen on its barcode tab.
        Intent intent = ActivityDataUtils.getActivityStarter(context, AddItemsToMealActivity.class)
                .withTimeSlot(TimeSlot.LUNCH).getIntent().putExtra("EXTRA_TAB", "BARCODE_SCANNER");
        FragmentActivity screen = Robolectric.buildActivity(AddItemsToMealActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's tabs are seen and say what they open.
        assertTrue(AppStart.visibleText(screen.getWindow().getDecorView()).containsAll(Arrays.asList("Search", "Saved meals", "Barcode")));
        // A height above zero shows the tab was laid out, not only inflated.
        assertTrue(screen.findViewById(R.id.add_item_search_tab).getHeight() > 0);
        // On the barcode tab the first fragment is the scanner, so decoded results can be fed to
        // it directly.
        BarcodeCaptureFragment scanner = (BarcodeCaptureFragment) screen.getSupportFragmentManager().getFragments().get(0);

        // A decode of the stored code starts an activity whose extra names LogFoodFragment; that
        // intent is kept and landed at the end of the test.
        scanner.handleDecode(new Result("011110501117", null, null, BarcodeFormat.UPC_A), null, 1f);
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogFoodFragment.class.getName(), card.getStringExtra("EXTRA_FRAGMENT_CLASS_NAME"));

        // No food for this one: the dialog shows its buttons, and they say what they do.
        scanner.handleDecode(new Result("012345678905", null, null, BarcodeFormat.UPC_A), null, 1f);
        // The dialog for a code with no match is shown only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog noMatch = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("No food was found for this barcode. Scan it again, or cancel to search for the food by name.",
                "Cancel", "Scan again"), AppStart.visibleText(noMatch.getWindow().getDecorView()));
        assertTrue(noMatch.findViewById(R.id.simple_dialog_button).getHeight() > 0);
        // The main button closes the dialog and starts nothing, leaving the scanner for another
        // try.
        AppStart.tap(noMatch.findViewById(R.id.simple_dialog_button));
        assertTrue(!noMatch.isShowing() && shadowOf(screen).getNextStartedActivity() == null);

        scanner.handleDecode(new Result("012345678905", null, null, BarcodeFormat.UPC_A), null, 1f);
        // Cancel starts the same screen again with its search tab selected.
        AppStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_negative_button));
        Intent searchTab = shadowOf(screen).getNextStartedActivity();
        assertEquals("FOOD_SEARCH", searchTab.getStringExtra("EXTRA_TAB"));

        // There, a search that finds nothing offers the user's own food.
        Activity search = Robolectric.buildActivity(AddItemsToMealActivity.class, searchTab).setup().get();
        // The search screen builds its views after setup, so the test waits before typing.
        AppStart.waitUntil(() -> search.findViewById(R.id.food_logging_search_no_match) != null);
        ((EditText) search.findViewById(R.id.food_logging_search_search_box)).setText("Grandma's stew");
        AppStart.waitUntil(() -> AppStart.visibleText(search.getWindow().getDecorView()).contains("Can't find it? Add your own food"));
        AppStart.tap(search.findViewById(R.id.food_logging_search_no_match));
        assertEquals(LogCustomFoodActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // The scanned food's card: a tap on a portion logs it into the meal.
        Activity log = AppStart.land(card);
        AppStart.waitUntil(() -> log.findViewById(R.id.portion_picker_easy_unit_item_name) != null);
        // The first easy-unit portion; tapping it logs the food and closes the card.
        AppStart.tap(((ViewGroup) log.findViewById(R.id.log_food_easy_units_ui)).getChildAt(0));
        assertTrue(log.isFinishing());
        assertTrue(FoodLoggingUtils.getFoodEntriesTable(context).getFoodDay(DateUtils.getBeginningOfDay(Calendar.getInstance()))
                .getCaloriesForTimeSlot(TimeSlot.LUNCH) > 0);
    }

    @Test
    public void aCustomFoodLoggedBeforeIsOfferedAmongTheRecentFoods() throws Exception {
        unpackFoodsDatabase(context);
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("name", "Aunt's soup");
        extras.put("unitName", "1 serving");
        // Logged at dinner with a random UUID and only a name and unit in the extras; the search
        // tab opened below is for lunch, yet it still lists this food.
        FoodLoggingUtils.createFoodLoggingController(context, DateUtils.getBeginningOfDay(Calendar.getInstance()), TimeSlot.DINNER)
                .logFoodFromMasterOrCustomFood(null, null, null, UUID.randomUUID(), 250, 1.0, extras, null);

        // The search tab, before anything is typed, lists the recent foods.
        Intent intent = ActivityDataUtils.getActivityStarter(context, AddItemsToMealActivity.class)
                .withTimeSlot(TimeSlot.LUNCH).getIntent().putExtra("EXTRA_TAB", "FOOD_SEARCH");
        Activity search = Robolectric.buildActivity(AddItemsToMealActivity.class, intent).setup().get();
        AppStart.waitUntil(() -> AppStart.visibleText(search.getWindow().getDecorView()).contains("Aunt's soup"));
    }

    @Test
    public void unpackingWithoutFreeSpaceReportsNotEnoughSpaceAndLeavesNoFile() throws Exception {
        File folder = AndroidDatabaseLocations.getDatabaseFolder(context);
        // Reports one free and one available block, far too little for the database.
        ShadowStatFs.registerStats(folder, 10000, 1, 1);
        final Object[] outcome = new Object[1];
        MasterFoodsDatabaseDefinition.getInstance().getManager(context).requestDatabase(
                new PreloadedDatabaseManager.DatabaseLoadingListener<MasterFoodsDatabaseDefinition>() {
                    public void onLoadingStarted() { }
                    public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) { outcome[0] = database; }
                    public void onLoadingFailed(PreloadedDatabaseFailure reason) { outcome[0] = reason; }
                });
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PreloadedDatabaseFailure.NOT_ENOUGH_SPACE, outcome[0]);
        // The folder is checked after the failure to show the partial file was removed.
        assertEquals(0, folder.list().length);
    }
}
