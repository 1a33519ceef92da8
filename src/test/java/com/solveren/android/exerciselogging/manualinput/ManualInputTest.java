package com.solveren.android.exerciselogging.manualinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.settings.UserSettings;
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
        InputPickerView<Float> duration = (InputPickerView<Float>) screen.findViewById(R.id.new_manual_input_duration);
        duration.setValue(45f);
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = shadowOf(screen).getOptionsMenu();
        assertTrue(menu.performIdentifierAction(R.id.manual_input_save, 0));
        shadowOf(Looper.getMainLooper()).idle();

        ExerciseHistoryManager history = new ExerciseHistoryManager(app);
        assertEquals(1, history.getNumberOfTracks());
        Exercise saved = history.getTrackAtPosition(0);
        assertTrue(saved.isManualExercise());
        assertEquals(45 * 60000L, saved.getTimeSpentExercising());
        // The distance shown follows the duration at the type's usual speed; that is what is stored.
        InputPickerView<Float> distance = (InputPickerView<Float>) screen.findViewById(R.id.manual_input_distance_picker);
        InputPickerView<Float> calories = (InputPickerView<Float>) screen.findViewById(R.id.manual_input_calories_picker);
        assertEquals(DistanceConversionUtils.convertToMeters(distance.getValue(),
                new UserSettings(app).getDisplayedDistanceUnit()), saved.getDistance(), 1.0);
        assertEquals(calories.getValue().intValue(), saved.getCalories(), 1e-9);
        assertTrue(saved.getCalories() > 0);
        assertEquals(settings.getManualExerciseType(), saved.getExerciseType());
        assertNotNull(shadowOf(screen).getNextStartedActivity());

        // The next entry opens at the values last saved.
        Activity next = AppStart.land(AppStart.startIntent(ManualInputActivity.class.getName(), null));
        assertEquals(45f, ((InputPickerView<Float>) next.findViewById(R.id.new_manual_input_duration)).getValue(), 0f);
    }
}
