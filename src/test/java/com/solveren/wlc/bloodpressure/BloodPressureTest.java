/*
 * Exercises the blood pressure flow under Robolectric against a paired BP5 cuff. A @Before step
 * grants permissions, sets a device id and bonds one cuff. Each screen test then opens the measure
 * screen, simulates the Bluetooth link and the SDK's connection, and taps through the flow's
 * button, idling the main looper so that posted work runs. The tests check the headline at each
 * step, what reaches the data store and which screen comes next. The last test drives
 * IHealthBP5Controller directly to check that a measure request made before the connection is
 * still answered.
 */
package com.solveren.wlc.bloodpressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.jiuan.android.sdk.bp.bluetooth.BPControl;
import com.jiuan.android.sdk.device.DeviceManager;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.datastore.DataStore;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Blood pressure: a BP5 cuff's reading goes through the measuring screens into the data store. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

    /**
     * The cuff's address, shared by the bonded device, its name and the SDK connection calls.
     */
    private static final String CUFF_MAC = "8C:DE:52:00:00:01";

    private Application app;

    @Before
    public void phoneWithPairedCuff() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        // The data store names its source by the phone's device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice cuff = adapter.getRemoteDevice(CUFF_MAC);
        // The cuff is the only bonded device, named with its type before its address.
        shadowOf(cuff).setName("BP5 " + CUFF_MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(cuff));
    }

    /**
     * Reads the flow's headline, which each step's check compares with a string resource.
     */
    private static String shownHeadline(Activity activity) {
        return String.valueOf(((TextView) activity.findViewById(R.id.ihealth_flow_headline)).getText());
    }

    /**
     * Runs everything queued on the main looper, where broadcast receivers and posted callbacks
     * are handled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cuffReadingIsStoredAndTheDayScreenFollows() {
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(app, BloodPressureMeasureFragment.class);
        // The controller is kept so that the activity can be destroyed at the end.
        ActivityController<SimpleModalCardActivity> controller = Robolectric.buildActivity(SimpleModalCardActivity.class, intent).setup();
        Activity screen = controller.get();
        idle();
        // Before any cuff connects, the flow asks for the cuff to be switched on.
        assertEquals(screen.getString(R.string.blood_pressure_turn_on_cuff_title), shownHeadline(screen));

        // The cuff switches on: the phone links to it, then the device SDK reports it connected.
        BluetoothDevice cuff = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CUFF_MAC);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, cuff));
        DeviceManager.getInstance().deviceConnected(CUFF_MAC, "BP5", new BPControl(new int[] {40, 80, 66}));
        // Idling after both events lets the flow move on to the put-on-cuff step.
        idle();
        assertEquals(screen.getString(R.string.blood_pressure_put_on_cuff_title), shownHeadline(screen));

        // The first tap advances to the advice step; the second starts the measurement, whose
        // result is handled once the looper idles.
        AppStart.tap(screen.findViewById(R.id.ihealth_flow_button));
        assertEquals(screen.getString(R.string.blood_pressure_for_best_measurement_title), shownHeadline(screen));
        AppStart.tap(screen.findViewById(R.id.ihealth_flow_button));
        idle();

        List<BloodPressureAction> stored = DataStore.getInstance(app).actions().query().byType(BloodPressureAction.class).fetchAll();
        BloodPressureAction reading = stored.get(stored.size() - 1);
        // The test expects 120 over 80 with a heart rate of 66 from a cuff built with {40, 80,
        // 66}.
        assertEquals(120, reading.getSystolicMmHg());
        assertEquals(80, reading.getDiastolicMmHg());
        assertEquals(Integer.valueOf(66), reading.getHeartRate());
        assertEquals(BloodPressureAction.BloodPressureMeasurementSource.IHEALTH_BP5, reading.getMeasurementSource());
        assertTrue(screen.isFinishing());
        // A successful measurement hands over to the day fragment in a new activity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BloodPressureDayFragment.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_CLASS_NAME"));
        // Destroying the activity runs its teardown before the next test starts.
        controller.destroy();
    }

    @Test
    public void failedMeasurementShowsTheMeasurementIssueAndGoesBackToTheTutorial() {
        Intent intent = SimpleModalCardActivity.getIntentToStartActivity(app, BloodPressureMeasureFragment.class);
        ActivityController<SimpleModalCardActivity> controller = Robolectric.buildActivity(SimpleModalCardActivity.class, intent).setup();
        Activity screen = controller.get();
        BluetoothDevice cuff = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CUFF_MAC);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, cuff));
        // Counting before the cuff reports anything lets the final check prove the failure stored
        // nothing.
        int storedBefore = DataStore.getInstance(app).actions().query().byType(BloodPressureAction.class).fetchAll().size();
        // A cuff with no reading to give reports a communication error when asked to measure.
        DeviceManager.getInstance().deviceConnected(CUFF_MAC, "BP5", new BPControl(null));
        idle();
        // These are the same two taps as in the success path: to the advice step, then measure.
        screen.findViewById(R.id.ihealth_flow_button).performClick();
        screen.findViewById(R.id.ihealth_flow_button).performClick();
        idle();

        // After the failure the headline shows the advice step again, and the latest dialog
        // carries the measurement-issue text.
        assertEquals(screen.getString(R.string.blood_pressure_for_best_measurement_title), shownHeadline(screen));
        TextView dialogText = ShadowDialog.getLatestDialog().findViewById(R.id.fullscreen_dialog_text);
        assertEquals(screen.getString(R.string.blood_pressure_error_body_measurement_issue), String.valueOf(dialogText.getText()));
        assertEquals(storedBefore, DataStore.getInstance(app).actions().query().byType(BloodPressureAction.class).fetchAll().size());
        controller.destroy();
    }

    @Test
    public void measuringBeforeTheCuffConnectsReportsTheReadingOnceItConnects() {
        // A bare activity is enough here, because the controller is used without the measure
        // screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Filled by the success callback; it stays all zeros if that callback never runs.
        int[] reported = new int[3];
        IHealthBP5Controller bp5 = new IHealthBP5Controller(activity, new IHealthBP5Controller.BP5Listener() {
            public void onConnected() { }
            public void onMeasurementSuccess(int systolic, int diastolic, int heartRate) {
                reported[0] = systolic;
                reported[1] = diastolic;
                reported[2] = heartRate;
            }
            public void onMeasurementFail(IHealthBP5Controller.BluetoothMeasurementError error) { }
            public void onConnectingFailed() { }
        }, new IHealthBP5Connector(app), new Handler(Looper.getMainLooper()));
        // measure() is called while no cuff is connected; the connection that follows must still
        // produce the reading.
        bp5.measure();
        DeviceManager.getInstance().deviceConnected(CUFF_MAC, "BP5", new BPControl(new int[] {40, 80, 66}));
        idle();
        assertArrayEquals(new int[] {120, 80, 66}, reported);
    }
}
