/*
 * Drives the manual input screen through its launch path and the options menu, the way a user
 * would: picking a type, setting duration, distance and calories on the picker views, and saving.
 * It then reads the results back through a fresh ExerciseHistoryManager and ManualInputSettings.
 * The first test checks that one saved exercise carries the screen's values and that the next
 * entry reopens with them. The second test saves two Yoga entries in a row, edits the first from
 * HistoryDetailsActivity, and checks that the edit changes the stored track but not the next
 * entry's defaults.
 */
package com.solveren.android.exerciselogging.manualinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.ListAdapter;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.history.HistoryDetailsActivity;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.common.android.ui.horizontalpicker.ValuePickerView;
import com.solveren.wlc.ui.measurements.InputPickerView;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Entering an exercise by hand on the manual input screen and saving it to the history.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualInputTest {

    /**
     * Robolectric's application for the running test; setUp sets it before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives the shadowed telephony service a fixed device id, so any code that asks for one
        // while the screens run gets a value rather than none.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // Drops the statically cached history manager, because a static outlives Robolectric's
        // per-test application. Without this, the track counts asserted below could include tracks
        // saved by an earlier test.
        ExerciseHistoryManagerCache.releaseCachedExerciseHistoryManager();
    }

    /**
     * Casts from findViewById to the generic InputPickerView are unchecked, hence the suppression.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void savingTheScreensValuesStoresAManualExercise() throws Exception {
        // Read after saving to learn which type the screen defaulted to, since that type's default
        // speed sets the expected distance.
        ManualInputSettings settings = new ManualInputSettings(app);
        Activity screen = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
        assertEquals(ManualInputActivity.class, screen.getClass());
        // The user taps the type row, which opens the list of types.
        AppStart.tap(screen.findViewById(R.id.exercise_type_picker));
        InputPickerView<Float> duration = (InputPickerView<Float>) screen.findViewById(R.id.new_manual_input_duration);
        InputPickerView<Float> distance = (InputPickerView<Float>) screen.findViewById(R.id.manual_input_distance_picker);
        InputPickerView<Float> calories = (InputPickerView<Float>) screen.findViewById(R.id.manual_input_calories_picker);
        // Read from UserSettings rather than assumed, so the distance checks hold whether miles or
        // kilometers are displayed.
        DistanceConversionUtils.UnitType unit = new UserSettings(app).getDisplayedDistanceUnit();
        // The user opens the duration tape by its row and sees its ticks, also those left of its middle.
        ValuePickerView tape = (ValuePickerView) duration.findViewById(R.id.value_picker);
        AppStart.tap(duration.findViewById(R.id.tape_first_row_layout));
        // Asserts that the tape has children and that the first one is at least partly on screen.
        assertTrue(tape.getChildCount() > 0 && tape.getChildAt(0).getGlobalVisibleRect(new Rect()));
        duration.setValue(45f);
        // Runs the work posted to the main looper so the distance update happens before the check.
        // The 750 factor is 45 minutes as 0.75 hours times 1000: the default speed read per hour,
        // times 0.75 h, gives kilometers, and times 1000 gives meters.
        shadowOf(Looper.getMainLooper()).idle();
        // A picked duration fills in the distance at the type's usual speed; the user then enters another.
        assertEquals(DistanceConversionUtils.convert(settings.getManualExerciseType().getDefaultSpeed() * 750,
                DistanceConversionUtils.UnitType.METER, unit), distance.getValue(), 0.05);
        // The user opens the distance tape, sets 3.2 on it and closes it by its row: the tape settles on 3.2.
        AppStart.tap(distance.findViewById(R.id.tape_first_row_layout));
        // Setting the value between two taps on the same row opens the tape, changes it, then
        // closes it; the assertion shows that closing does not move it off 3.2.
        distance.setValue(3.2f);
        AppStart.tap(distance.findViewById(R.id.tape_first_row_layout));
        assertEquals(3.2f, distance.getValue(), 1e-4f);

        Menu menu = shadowOf(screen).getOptionsMenu();
        // Saves through the same menu item the action bar would fire; true means some handler took
        // the action.
        assertTrue(menu.performIdentifierAction(R.id.manual_input_save, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // A new manager instance reads what was stored, not what the screen holds in memory.
        ExerciseHistoryManager history = new ExerciseHistoryManager(app);
        assertEquals(1, history.getNumberOfTracks());
        Exercise saved = history.getTrackAtPosition(0);
        assertTrue(saved.isManualExercise());
        // Duration is stored in milliseconds: 45 × 60000 = 2,700,000.
        assertEquals(45 * 60000L, saved.getTimeSpentExercising());
        // The 1-meter tolerance absorbs float rounding when 3.2 in the displayed unit is converted
        // to meters.
        assertEquals(DistanceConversionUtils.convertToMeters(3.2f, unit), saved.getDistance(), 1.0);
        // The stored calories equal the picker's value cut to a whole number, and they are
        // positive because the screen filled them in on its own.
        assertEquals(calories.getValue().intValue(), saved.getCalories(), 1e-9);
        assertTrue(saved.getCalories() > 0);
        assertEquals(settings.getManualExerciseType(), saved.getExerciseType());
        // A successful save starts another activity from the input screen.
        assertNotNull(shadowOf(screen).getNextStartedActivity());

        // The next entry opens at the values last saved: the restored duration changes neither distance nor calories.
        Activity next = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
        // An exact match is expected for the restored duration, so restoring must not round it or
        // recompute it.
        assertEquals(45f, ((InputPickerView<Float>) next.findViewById(R.id.new_manual_input_duration)).getValue(), 0f);
        assertEquals(3.2f, ((InputPickerView<Float>) next.findViewById(R.id.manual_input_distance_picker)).getValue(), 1e-4f);
        // A half-unit tolerance covers the float picker against the whole-number stored calories.
        assertEquals(saved.getCalories(), ((InputPickerView<Float>) next.findViewById(R.id.manual_input_calories_picker)).getValue(), 0.5);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void workoutsWithoutDistanceAreSavedInARowAndEdited() throws Exception {
        // Two entries, with durations 41 and 42 minutes (40 + entry), are saved one after the
        // other in fresh screens.
        for (int entry = 1; entry <= 2; entry++) {
            Activity screen = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
            // Only the first screen is answered here; the second reopens on Yoga, as the hidden
            // distance picker for both entries shows.
            if (entry == 1) {
                // The type list opens with the screen; the user picks Yoga, which has no distance.
                ListAdapter types = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
                int yoga = 0;
                // Searches the adapter by the localized label, not by position. If no item
                // matches, getItem runs past the end and the test fails.
                while (!app.getString(R.string.exercise_type_yoga).equals(types.getItem(yoga).toString())) {
                    yoga++;
                }
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(yoga);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Yoga has no distance, so the distance picker is GONE rather than just empty.
            assertEquals(android.view.View.GONE, screen.findViewById(R.id.manual_input_distance_picker).getVisibility());
            ((InputPickerView<Float>) screen.findViewById(R.id.new_manual_input_duration)).setValue(40f + entry);
            // Lets the posted updates that follow a duration change run before saving.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.manual_input_save, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(screen).getNextStartedActivity());
            // Each save adds exactly one track, so the count after entry n is n.
            assertEquals(entry, new ExerciseHistoryManager(app).getNumberOfTracks());
        }

        // The user opens the first Yoga in History and edits its calories.
        AlertDialog typesOfTheLastEntry = ShadowAlertDialog.getLatestAlertDialog();
        // The key is taken before editing so the edited track can be found by key, whatever
        // position it has afterwards.
        int key = new ExerciseHistoryManager(app).getTrackAtPosition(0).getKey();
        Intent intent = new Intent(app, HistoryDetailsActivity.class).putExtra(HistoryDetailsActivity.EXERCISE_NUMBER_EXTRA, 0);
        // Opens the details for position 0, the same track whose key was just read.
        Activity details = Robolectric.buildActivity(HistoryDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu detailsMenu = shadowOf(details).getOptionsMenu();
        int item = 0;
        // Finds the edit item by its localized title; if no item has that title, getItem fails
        // past the end.
        while (!app.getString(R.string.menu_edit_statistics).equals(detailsMenu.getItem(item).getTitle().toString())) {
            item++;
        }
        detailsMenu.performIdentifierAction(detailsMenu.getItem(item).getItemId(), 0);
        Activity edit = AppStart.land(shadowOf(details).getNextStartedActivity());
        // The edit screen disables the type picker once it has loaded the workout, so waiting for
        // that means the screen is ready.
        AppStart.waitUntil(() -> !edit.findViewById(R.id.exercise_type_picker).isEnabled());
        // Editing keeps the workout's type, so no type list opens over it.
        assertSame(typesOfTheLastEntry, ShadowAlertDialog.getLatestAlertDialog());
        ((InputPickerView<Float>) edit.findViewById(R.id.manual_input_calories_picker)).setValue(333f);
        // Runs the updates the calorie change posts before saving.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(edit).getOptionsMenu().performIdentifierAction(R.id.manual_input_save, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ExerciseHistoryManager history = new ExerciseHistoryManager(app);
        // Still two tracks: an edit replaces the track and adds none.
        assertEquals(2, history.getNumberOfTracks());
        // Calories are read by the saved key. On the next line, 42 is the second entry's 40 + 2,
        // which the edit of the first entry must not replace.
        assertEquals(333, history.getExerciseByKey(key).getCalories(), 0.5);
        // An edit leaves the next entry's defaults at the last new entry.
        assertEquals(42, new ManualInputSettings(app).getManualExerciseDuration());
    }
}
