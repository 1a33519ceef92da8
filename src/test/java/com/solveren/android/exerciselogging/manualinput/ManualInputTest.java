package com.solveren.android.exerciselogging.manualinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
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
import org.robolectric.RuntimeEnvironment;

/**
 * Entering an exercise by hand on the manual input screen and saving it to the history.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualInputTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        ExerciseHistoryManagerCache.releaseCachedExerciseHistoryManager();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savingTheScreensValuesStoresAManualExercise() throws Exception {
        ManualInputSettings settings = new ManualInputSettings(app);
        Activity screen = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
        assertEquals(ManualInputActivity.class, screen.getClass());
        // The user taps the type row, which opens the list of types.
        AppStart.tap(screen.findViewById(R.id.exercise_type_picker));
        InputPickerView<Float> duration = (InputPickerView<Float>) screen.findViewById(R.id.new_manual_input_duration);
        InputPickerView<Float> distance = (InputPickerView<Float>) screen.findViewById(R.id.manual_input_distance_picker);
        InputPickerView<Float> calories = (InputPickerView<Float>) screen.findViewById(R.id.manual_input_calories_picker);
        DistanceConversionUtils.UnitType unit = new UserSettings(app).getDisplayedDistanceUnit();
        // The user opens the duration tape by its row and sees its ticks, also those left of its middle.
        ValuePickerView tape = (ValuePickerView) duration.findViewById(R.id.value_picker);
        AppStart.tap(duration.findViewById(R.id.tape_first_row_layout));
        assertTrue(tape.getChildCount() > 0 && tape.getChildAt(0).getGlobalVisibleRect(new Rect()));
        duration.setValue(45f);
        shadowOf(Looper.getMainLooper()).idle();
        // A picked duration fills in the distance at the type's usual speed; the user then enters another.
        assertEquals(DistanceConversionUtils.convert(settings.getManualExerciseType().getDefaultSpeed() * 750,
                DistanceConversionUtils.UnitType.METER, unit), distance.getValue(), 0.05);
        // The user opens the distance tape, sets 3.2 on it and closes it by its row: the tape settles on 3.2.
        AppStart.tap(distance.findViewById(R.id.tape_first_row_layout));
        distance.setValue(3.2f);
        AppStart.tap(distance.findViewById(R.id.tape_first_row_layout));
        assertEquals(3.2f, distance.getValue(), 1e-4f);

        Menu menu = shadowOf(screen).getOptionsMenu();
        assertTrue(menu.performIdentifierAction(R.id.manual_input_save, 0));
        shadowOf(Looper.getMainLooper()).idle();

        ExerciseHistoryManager history = new ExerciseHistoryManager(app);
        assertEquals(1, history.getNumberOfTracks());
        Exercise saved = history.getTrackAtPosition(0);
        assertTrue(saved.isManualExercise());
        assertEquals(45 * 60000L, saved.getTimeSpentExercising());
        assertEquals(DistanceConversionUtils.convertToMeters(3.2f, unit), saved.getDistance(), 1.0);
        assertEquals(calories.getValue().intValue(), saved.getCalories(), 1e-9);
        assertTrue(saved.getCalories() > 0);
        assertEquals(settings.getManualExerciseType(), saved.getExerciseType());
        assertNotNull(shadowOf(screen).getNextStartedActivity());

        // The next entry opens at the values last saved: the restored duration changes neither distance nor calories.
        Activity next = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
        assertEquals(45f, ((InputPickerView<Float>) next.findViewById(R.id.new_manual_input_duration)).getValue(), 0f);
        assertEquals(3.2f, ((InputPickerView<Float>) next.findViewById(R.id.manual_input_distance_picker)).getValue(), 1e-4f);
        assertEquals(saved.getCalories(), ((InputPickerView<Float>) next.findViewById(R.id.manual_input_calories_picker)).getValue(), 0.5);
    }
}
