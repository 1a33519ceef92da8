/*
 * Drives the blood glucose screens under Robolectric in two ways: a value entered by hand on the
 * entry screen, and a BG5 meter reading delivered through the device SDK after a simulated
 * Bluetooth link. After each run the tests read the data store to check the stored reading's
 * value, slot, source and date, and then inspect the screen that follows. measureWithMeter sets up
 * the permissions, the curriculum and a paired meter, and opens the measure screen. It picks the
 * fasting slot and only then connects the meter, so the reading arrives after a slot has been
 * chosen.
 */
package com.solveren.wlc.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.jiuan.android.sdk.bg.bluetooth.BGControl;
import com.jiuan.android.sdk.device.DeviceManager;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.datastore.DataStore;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.solveren.shared.curriculum.configuration.CurriculumConfigurationFactory;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.solveren.wlc.ui.measurements.InputPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalDate;

/** Blood glucose: a reading entered by hand or sent by a BG5 meter is stored with its time slot. */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseTest {

    /**
     * The meter's Bluetooth address, used in the bonded device, its name and the SDK connection
     * call so that all three agree.
     */
    private static final String METER_MAC = "8C:DE:52:00:00:02";

    @Test
    @SuppressWarnings("unchecked")
    public void manualEntryIsStoredForTodayInTheChosenSlot() {
        Application app = RuntimeEnvironment.getApplication();
        // Reading the device id that is set below needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The data store names its source by the phone's device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // Hosts the entry fragment in the modal card activity, starting with the fasting slot
        // already chosen.
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(app, BloodGlucoseEntryFragment.class)
                .putExtra(BloodGlucoseEntryFragment.INITIAL_TIME_SLOT_KEY, BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING);
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        Activity screen = Robolectric.buildActivity(SimpleModalCardActivity.class, intent).setup().get();
        // Counting first lets the check below demand exactly one new reading, whatever the store
        // already held.
        int storedBefore = DataStore.getInstance(app).actions().query().byType(BloodGlucoseAction.class).fetchAll().size();

        InputPickerView<Float> picker = (InputPickerView<Float>) screen.findViewById(R.id.blood_glucose_glucose_picker);
        picker.setValue(126f);
        // The tape scrolls to the value as the user would see it; the user closes it by its row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tapping the tape's first row closes it; the save button is tapped only after the
        // assertion confirms the tape is closed.
        AppStart.tap(picker.findViewById(R.id.tape_first_row_layout));
        assertTrue(picker.isTapeClosed());
        // Saving should store the reading and finish the screen.
        AppStart.tap(screen.findViewById(R.id.stacked_button_positive));

        List<BloodGlucoseAction> stored = DataStore.getInstance(app).actions().query().byType(BloodGlucoseAction.class).fetchAll();
        assertEquals(storedBefore + 1, stored.size());
        // The reading just saved is expected at the end of the fetched list.
        BloodGlucoseAction reading = stored.get(stored.size() - 1);
        assertEquals(126, reading.getGlucoseMgDl());
        assertEquals(BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING, reading.getTimeSlot());
        // A typed value is marked as manual, unlike a meter reading.
        assertEquals(BloodGlucoseAction.BloodGlucoseMeasurementSource.MANUAL, reading.getMeasurementSource());
        assertEquals(LocalDate.now(), reading.getDate());
        assertTrue(screen.isFinishing());
    }

    /** A diabetes-curriculum user with a paired BG5 picks the fasting slot; then the meter switches on with the given reading. */
    private static Activity measureWithMeter(Application app, Integer meterReading) {
        // Bluetooth access is granted along with phone state, since the flow below works with a
        // paired device.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // Puts the user on the DBM curriculum with its factory configuration; the other two
        // arguments stay null.
        new CurriculumSettings(app).setCurriculumAssignment(new CurriculumAssignment(null, Curriculum.DBM,
                CurriculumConfigurationFactory.get(Curriculum.DBM), null));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice meter = adapter.getRemoteDevice(METER_MAC);
        shadowOf(meter).setName("BG5 " + METER_MAC);
        // The meter is the adapter's only bonded device, named with its type in front of its
        // address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));

        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(app, BloodGlucoseMeasureFragment.class);
        Activity screen = Robolectric.buildActivity(SimpleModalCardActivity.class, intent).setup().get();
        // The slot is picked before any meter connects, so the reading that follows carries it.
        screen.findViewById(R.id.blood_glucose_time_slot_fasting).performClick();
        // The phone's link to the meter arrives first as the system broadcast; idling lets
        // receivers on the main looper handle it before the SDK reports the meter.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
        shadowOf(Looper.getMainLooper()).idle();
        // The control object carries the reading the meter will give; idling afterwards runs
        // whatever the app posted in response.
        DeviceManager.getInstance().bgDeviceConnected(METER_MAC, "BG5", new BGControl(meterReading));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void meterReadingIsStoredForTodayAndTheEntryScreenShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = measureWithMeter(app, 142);

        List<BloodGlucoseAction> stored = DataStore.getInstance(app).actions().query().byType(BloodGlucoseAction.class).fetchAll();
        BloodGlucoseAction reading = stored.get(stored.size() - 1);
        assertEquals(142, reading.getGlucoseMgDl());
        assertEquals(BloodGlucoseAction.BloodGlucoseTimeSlot.FASTING, reading.getTimeSlot());
        assertEquals(BloodGlucoseAction.BloodGlucoseMeasurementSource.IHEALTH_BG5, reading.getMeasurementSource());
        assertEquals(LocalDate.now(), reading.getDate());
        assertTrue(screen.isFinishing());
        // After a meter reading, the next activity opens the entry fragment on that reading,
        // identified by its UUID.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BloodGlucoseEntryFragment.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_CLASS_NAME"));
        assertEquals(reading.getUuid(), next.getSerializableExtra(BloodGlucoseEntryFragment.ENTRY_UUID_KEY));
    }

    @Test
    public void usedStripShowsTheStripDialogAndAsksForANewStrip() {
        Application app = RuntimeEnvironment.getApplication();
        // A meter with no reading to give reports a used strip (error 3).
        Activity screen = measureWithMeter(app, null);

        // The used-strip message appears in the full-screen dialog.
        TextView dialogText = ShadowDialog.getLatestDialog().findViewById(R.id.fullscreen_dialog_text);
        assertEquals(screen.getString(R.string.blood_glucose_error_used_test_strip_body), String.valueOf(dialogText.getText()));
        TextView headline = screen.findViewById(R.id.ihealth_flow_headline);
        // The flow steps back to asking for a strip instead of saving.
        assertEquals(screen.getString(R.string.blood_glucose_insert_strip_title), String.valueOf(headline.getText()));
        // Nothing is stored, and the screen stays open for another try.
        assertTrue(DataStore.getInstance(app).actions().query().byType(BloodGlucoseAction.class).fetchAll().isEmpty());
        assertFalse(screen.isFinishing());
    }
}
