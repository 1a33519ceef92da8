package com.solveren.wlc.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorbebex.resources.R;
import com.solveren.android.datastore.DataStore;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.solveren.wlc.ui.measurements.InputPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import org.threeten.bp.LocalDate;

/** Blood glucose: a reading entered by hand is stored with its time slot. */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseTest {

    @Test
    @SuppressWarnings("unchecked")
    public void manualEntryIsStoredForTodayInTheChosenSlot() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The data store names its source by the phone's device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(app, BloodGlucoseEntryFragment.class)
                .putExtra(BloodGlucoseEntryFragment.INITIAL_TIME_SLOT_KEY, BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING);
        Activity screen = Robolectric.buildActivity(SimpleModalCardActivity.class, intent).setup().get();
        int storedBefore = DataStore.getInstance(app).actions().query().byType(BloodGlucoseAction.class).fetchAll().size();

        ((InputPickerView<Float>) screen.findViewById(R.id.blood_glucose_glucose_picker)).setValue(126f);
        // The tape scrolls to the value as the user would see it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.stacked_button_positive).performClick();

        List<BloodGlucoseAction> stored = DataStore.getInstance(app).actions().query().byType(BloodGlucoseAction.class).fetchAll();
        assertEquals(storedBefore + 1, stored.size());
        BloodGlucoseAction reading = stored.get(stored.size() - 1);
        assertEquals(126, reading.getGlucoseMgDl());
        assertEquals(BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING, reading.getTimeSlot());
        assertEquals(BloodGlucoseAction.BloodGlucoseMeasurementSource.MANUAL, reading.getMeasurementSource());
        assertEquals(LocalDate.now(), reading.getDate());
        assertTrue(screen.isFinishing());
    }
}
