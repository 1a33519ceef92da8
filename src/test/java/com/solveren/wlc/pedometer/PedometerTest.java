/*
 * Robolectric tests drive the pedometer screen and its history list against the shared activity
 * monitor. Before each test the monitor is reset and real service binding is switched on through a
 * JVM-wide system property, which is cleared again after the test. Each test seeds steps with
 * manuallyAddSteps before building the activity, because the screen reads the count when it opens.
 * It then idles the main looper so posted work and the bound service's callbacks run. Finally it
 * reads the count back with digits, which joins the screen's one-digit views into a string.
 */
package com.solveren.wlc.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.StepCountTest;
import com.lorbebex.resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The pedometer screens: today's steps digit by digit under the goal, live steps while open, pause, history. */
@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

    /**
     * Reassigned before every test to the Robolectric application, which is also the context the
     * monitor singleton is fetched with.
     */
    private Context context;

    @Before
    public void freshMonitor() {
        context = RuntimeEnvironment.getApplication();
        // Starts the day's count at zero, so a test that seeds 2600 steps sees exactly "2600" and
        // not steps left over from an earlier test.
        StepCountTest.resetActivityMonitor();
        // The screen binds the step service; let Robolectric create it and hand over its binder.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void unbindRealServices() {
        // System properties live for the whole JVM, so without clearing it, later test classes run
        // in the same process would also bind real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Appends the text of each child's one-digit view in child order, so four children showing 2,
     * 6, 0 and 0 give "2600". A child without that view id makes findViewById return null and the
     * getText call throw.
     */
    private static String digits(Activity screen) {
        ViewGroup layout = (ViewGroup) screen.findViewById(R.id.smart_noom_walk_steps_layout);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            shown.append(((TextView) layout.getChildAt(i).findViewById(R.id.smart_noom_walk_one_digit)).getText());
        }
        return shown.toString();
    }

    @Test
    public void screenShowsTodaysStepsAndCountsLiveSteps() throws Exception {
        // The accelerometer is registered on the shadow sensor manager so StepCountTest.walk can
        // later push readings through the same sensor.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        ActivityMonitorController.getInstance(context).manuallyAddSteps(2600);

        Activity screen = Robolectric.buildActivity(PedometerActivity.class).setup().get();
        // Runs the looper tasks queued during setup, such as the service connection callback,
        // before the digits are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2600", digits(screen));
        // The goal is shown with a grouping comma, and it stays at 2,000 even though the seeded
        // 2600 steps are already above it.
        assertEquals("Daily goal: 2,000 steps", ((TextView) screen.findViewById(R.id.daily_step_goal)).getText().toString());

        StepCountTest.walk(sensors, accelerometer, 3);
        // After walk is called with 3, the display reads 2602, two more than the seeded 2600. The
        // screen updates while open without being rebuilt.
        assertEquals("2602", digits(screen));
    }

    @Test
    public void pausingHidesTheStepsBehindThePauseNotice() {
        Activity screen = Robolectric.buildActivity(PedometerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(screen).clickMenuItem(R.id.pedometer_pause);
        // Idling after the menu click lets any UI change posted by the pause handler run before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.pedometer_pause_overlay).getVisibility());
        // INVISIBLE rather than GONE means the digit row keeps its place in the layout while the
        // notice covers it.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.smart_noom_walk_steps_layout).getVisibility());
        // Only the start of the notice is compared, so the rest of the text does not affect the
        // test.
        assertTrue(((TextView) screen.findViewById(R.id.pedometer_pause_overlay)).getText().toString().startsWith("Pedometer paused until"));
    }

    @Test
    public void loweringStepsByHandTakesASecondSave() {
        ActivityMonitorController.getInstance(context).manuallyAddSteps(2600);
        Activity screen = Robolectric.buildActivity(PedometerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(screen).clickMenuItem(R.id.pedometer_menu_adjust_steps);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_dialog_edit_text)).setText("2000");
        // The first press asks to lower the count from 2600 to 2000. It only shows the warning
        // toast and leaves the dialog open with the count unchanged.
        dialog.findViewById(R.id.simple_dialog_button).performClick();

        assertEquals(screen.getString(R.string.pedometer_dialog_reducing_steps_warning_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("2600", digits(screen));

        // Pressing again with the same value confirms the reduction.
        dialog.findViewById(R.id.simple_dialog_button).performClick();

        assertEquals("2000", digits(screen));
        // The monitor's stored day total is checked as well as the digits, so the new count is
        // saved and not just drawn on screen.
        assertEquals(2000, ActivityMonitorController.getInstance(context).getActivityDay().getTotalStepCount());
    }

    @Test
    public void historyListsTodaysTotal() {
        ActivityMonitorController.getInstance(context).manuallyAddSteps(12345);

        Activity screen = Robolectric.buildActivity(PedometerHistoryActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.history_list);

        // Exactly one row, because the monitor was reset and only today holds steps.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Passing null as the convertView makes the adapter build a fresh row, and 12345 must
        // appear with a grouping comma.
        assertEquals("12,345", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
