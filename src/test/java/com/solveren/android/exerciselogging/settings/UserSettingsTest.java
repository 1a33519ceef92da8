/*
 * Opens the app's preference activities as a user would and checks that each choice reaches the
 * settings classes that read it. open builds an activity, lets its fragment transactions run, and
 * returns the preference fragment it holds. Rows are then changed through performClick, list
 * values, a number picker dialog, or taps on the fragment's list. clickRow returns the list of any
 * sub-screen a row opens, so nested screens can be walked the same way. Each check reads back
 * through a new settings instance, so it sees what was stored rather than any view state.
 */
package com.solveren.android.exerciselogging.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.support.v4.app.FragmentActivity;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.preferences.AutostartAutopausePreferenceActivity;
import com.lorbebex.noom.preferences.ExercisePreferenceActivity;
import com.lorbebex.noom.preferences.LocationTrackingPreferenceActivity;
import com.lorbebex.noom.preferences.SimplePreferenceActivity;
import com.lorbebex.resources.R;
import com.solveren.android.exerciselogging.tracking.music.MusicSettings;
import com.solveren.wlc.ui.base.BasePreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Values chosen on the preference screens are what UserSettings, VoiceOutputSettings and MusicSettings read.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    /**
     * Created with each test instance, after Robolectric has set up that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() carries the activity through create, start and resume, and the idle that follows
     * lets the fragment transaction commit. The search returns the first PreferenceFragment among
     * the support fragments and fails the test if there is none.
     */
    private PreferenceFragment open(Class<? extends FragmentActivity> activityClass, Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no preference fragment");
    }

    @Test
    public void unitsScreenChoicesReachUserSettings() {
        // Starts from metric so the checkbox begins checked; the key named imperial is checked
        // while metric units are in use.
        new UserSettings(app).setIsDisplayingImperialUnits(false);
        PreferenceFragment screen = open(SimplePreferenceActivity.class,
                BasePreferenceFragment.getIntent(app, "units_preferences", "Units"));
        CheckBoxPreference metric = (CheckBoxPreference) screen.findPreference(app.getString(R.string.key_preferences_units_imperial));
        // The user unchecks "Use metric units".
        assertTrue(metric.isChecked());
        // Unchecking switches distance to miles and weight to pounds together.
        metric.performClick(screen.getPreferenceScreen());
        UserSettings settings = new UserSettings(app);
        assertTrue(settings.isDisplayingImperialUnits());
        assertEquals(DistanceConversionUtils.UnitType.MILE, settings.getDisplayedDistanceUnit());
        assertEquals(WeightConversionUtils.UnitType.POUNDS, settings.weightUnit());

        LabeledListPreference weightUnit = (LabeledListPreference) screen.findPreference(app.getString(R.string.key_preferences_weight_unit));
        // Picks the entry value at the STONES ordinal, which relies on the entry values being in
        // the enum's order.
        String stones = weightUnit.getEntryValues()[WeightConversionUtils.UnitType.STONES.ordinal()].toString();
        // ListPreference.setValue does not call the change listener, so the listener is called
        // first and setValue is applied only if it accepts, as the preference dialog does.
        assertTrue(weightUnit.getOnPreferenceChangeListener().onPreferenceChange(weightUnit, stones));
        weightUnit.setValue(stones);
        assertEquals(WeightConversionUtils.UnitType.STONES, new UserSettings(app).weightUnit());
    }

    @Test
    public void autopauseAndAutostartScreenReachUserSettings() {
        PreferenceFragment screen = open(AutostartAutopausePreferenceActivity.class, new Intent(app, AutostartAutopausePreferenceActivity.class));
        CheckBoxPreference autopause = (CheckBoxPreference) screen.findPreference("key_autopause_enabled");
        ListPreference interval = (ListPreference) screen.findPreference(app.getString(R.string.key_autopause_interval));
        ListPreference countdown = (ListPreference) screen.findPreference(app.getString(R.string.key_autostart_countdown));
        UserSettings settings = new UserSettings(app);
        // Autopause and autostart both start off, with an interval of 0.
        assertFalse(autopause.isChecked());
        assertEquals(0, settings.getAutopauseIntervalInSeconds());
        assertFalse(settings.isAutoStartEnabled());

        autopause.performClick(screen.getPreferenceScreen());
        // Checking autopause enables its interval list.
        assertTrue(interval.isEnabled());
        // The last entry of the list; its value is read back as a count of seconds.
        String lastInterval = interval.getEntryValues()[interval.getEntryValues().length - 1].toString();
        interval.setValue(lastInterval);
        assertEquals(Integer.parseInt(lastInterval), settings.getAutopauseIntervalInSeconds());
        // Choosing the second countdown entry turns autostart on, and its value is the countdown
        // in seconds.
        countdown.setValueIndex(1);
        assertTrue(settings.isAutoStartEnabled());
        assertEquals(Integer.parseInt(countdown.getValue()), settings.getAutostartCountdownInSeconds());

        // Turning autopause off sets the list back to its first entry: off.
        autopause.performClick(screen.getPreferenceScreen());
        assertFalse(interval.isEnabled());
        // Unchecking disables the list, and the interval reads back as 0 again.
        assertEquals(0, settings.getAutopauseIntervalInSeconds());
    }

    @Test
    public void strideLengthScreenStoresMetersForUserSettings() {
        // Metric units make the summary read in centimeters.
        new UserSettings(app).setIsDisplayingImperialUnits(false);
        PreferenceFragment screen = open(LocationTrackingPreferenceActivity.class, new Intent(app, LocationTrackingPreferenceActivity.class));
        NumberPickerPreference strideLength = (NumberPickerPreference) screen.findPreference(UserSettings.KEY_STRIDE_LENGTH);
        // The default stride shows as 75 cm.
        assertEquals("75 " + app.getString(R.string.abbreviated_distance_cm), strideLength.getSummary().toString());
        strideLength.performClick(screen.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) strideLength.getDialog();
        // The dialog's own NumberPicker is found by searching its view tree, and 80 on it means
        // centimeters.
        findNumberPicker(dialog.getWindow().getDecorView()).setValue(80);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stored in meters: 80 cm / 100 = 0.8.
        assertEquals(0.8f, new UserSettings(app).getStrideLength(), 1e-6f);
    }

    @Test
    public void exerciseScreenTurnsOnVoiceFeedbackMusicAndPace() {
        PreferenceFragment screen = open(ExercisePreferenceActivity.class, new Intent(app, ExercisePreferenceActivity.class));
        // Each row is tapped where the user sees it; Voice feedback and Music open screens of their own.
        clickRow(screen.getListView(), "key_display_pace");
        // Voice feedback's returned list is reused for both of its rows.
        ListView voice = clickRow(screen.getListView(), "voice");
        clickRow(voice, app.getString(R.string.key_voice_output_enabled));
        clickRow(voice, "key_calorie_notification");
        // No "Speak by" row: speech goes by time whatever it stored.
        assertNull(screen.findPreference(app.getString(R.string.key_notification_type)));
        // Taps the music screen's enable row from inside the list that music row opens.
        clickRow(clickRow(screen.getListView(), "music"), app.getString(R.string.key_music_integration_enabled));

        UserSettings settings = new UserSettings(app);
        VoiceOutputSettings voiceOutput = new VoiceOutputSettings(app);
        // All four values are read through new settings instances, so they come from storage.
        assertTrue(settings.isDisplayingPace());
        assertTrue(settings.isVoiceOutputEnabled());
        assertTrue(voiceOutput.getCalorieNotification());
        assertTrue(new MusicSettings(app).isMusicIntegrationEnabled());
    }

    /** Taps the row of the preference with the key; returns the list of the screen it opens, if any. */
    private static ListView clickRow(ListView rows, String key) {
        // Walks the adapter, so the row is found whether or not it is scrolled into view.
        for (int position = 0; position < rows.getAdapter().getCount(); position++) {
            Preference row = (Preference) rows.getAdapter().getItem(position);
            if (key.equals(row.getKey())) {
                // Clicks with the adapter's own item id, then runs the main looper so any
                // sub-screen dialog is shown before its list is looked up.
                rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
                shadowOf(Looper.getMainLooper()).idle();
                return row instanceof PreferenceScreen
                        ? (ListView) ((PreferenceScreen) row).getDialog().findViewById(android.R.id.list) : null;
            }
        }
        // Reached only when no row in the list has the key.
        throw new AssertionError("no row " + key);
    }

    /**
     * Depth-first search that returns the first NumberPicker found under the view, or null if
     * there is none.
     */
    private static NumberPicker findNumberPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker picker = findNumberPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }
}
