/*
 * Drives StepCountService with shaped accelerometer events and checks several behaviours. It
 * checks what binder listeners hear, how a failing client or one that left early is handled, and
 * that a paused monitor never registers for the sensor. It also checks that a version 1 database
 * upgrades with its steps kept. The controller, cache and database are process-wide singletons.
 * They are cleared by reflection before each test, and again when a test wants stored data reread
 * from disk. walk stamps samples with real time, sleeps between them, then drains the main looper
 * so posted callbacks have run before the assertions.
 */
package com.lorbebex.activitymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.database.ActivityMonitorEntriesTable;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The step service: accelerometer samples become steps, its listeners hear them, and each day's steps are stored. */
@RunWith(RobolectricTestRunner.class)
public class StepCountTest {

    private Context context;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void freshMonitor() {
        context = RuntimeEnvironment.getApplication();
        resetActivityMonitor();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    /** The controller, its cache and database are process-wide singletons: each test starts with its own. */
    public static void resetActivityMonitor() {
        // Nulls each static instance field by name so the next getInstance builds a fresh object.
        // A renamed field makes these calls fail for every test that uses them.
        ReflectionHelpers.setStaticField(ActivityMonitorController.class, "instance", null);
        ReflectionHelpers.setStaticField(ActivityCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ActivityMonitorDatabase.class, "instance", null);
    }

    /**
     * One step: the phone dips below 1 g, rises to 1.6 g and settles; steps about half a second
     * apart. The step service stamps samples with the wall clock, so the walk takes real time.
     */
    public static void walk(ShadowSensorManager sensors, Sensor accelerometer, int peaks) throws InterruptedException {
        // Each peak is three samples: 0.4 g, 1.6 g, then 1.0 g. At 150 ms apart one peak takes 450
        // ms, so 4 peaks take about 1.8 s.
        double[] phases = {0.4, 1.6, 1.0};
        for (int i = 0; i < peaks; i++) {
            for (double g : phases) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer)
                        .setTimestamp(System.nanoTime())
                        .setValues(new float[] {0f, 0f, (float) (g * SensorManager.GRAVITY_EARTH)})
                        .build());
                Thread.sleep(150);
            }
        }
        // Callbacks that the service posts to the main looper run here, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteListenerHearsEachStepAndTheDayIsStored() throws Exception {
        StepCountService service = Robolectric.setupService(StepCountService.class);
        // The remote-connection extra marks this bind as coming from another process's client, and
        // the returned binder is wrapped as that client would wrap it.
        Intent remote = new Intent(context, StepCountService.class).putExtra(StepCountService.IS_REMOTE_CONNECTION_EXTRA, true);
        IStepCountService binder = IStepCountService.Stub.asInterface(service.onBind(remote));
        final List<Integer> heard = new ArrayList<Integer>();
        IStepCountCallback callback = new IStepCountCallback.Stub() {
            @Override
            public void onNewStep(int oldStepCount, int newStepCount) {
                heard.add(newStepCount);
            }
        };
        binder.addStepCountListener(callback);

        walk(sensors, accelerometer, 4);
        // The listener is removed only after the walk, so it hears exactly the steps from these
        // four peaks.
        binder.removeStepCountListener(callback);

        // The first peak only sets the pace; each later one is a step.
        assertEquals(3, heard.size());
        // Each call carries the running total, so the third call reports 3.
        assertEquals(Integer.valueOf(3), heard.get(2));
        // Dropping the singletons forces the cache to be rebuilt from the database. The assertion
        // therefore checks what was stored, not the in-memory count.
        resetActivityMonitor();
        ActivityCache stored = ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(context));
        assertEquals(3, stored.getTotalStepsOnDay(Calendar.getInstance()));
    }

    @Test
    public void aRemoteClientThatDiedIsDroppedWhileTheStepsGoOn() throws Exception {
        StepCountService service = Robolectric.setupService(StepCountService.class);
        Intent remote = new Intent(context, StepCountService.class).putExtra(StepCountService.IS_REMOTE_CONNECTION_EXTRA, true);
        final int[] calls = {0};
        IStepCountService.Stub.asInterface(service.onBind(remote)).addStepCountListener(new IStepCountCallback.Stub() {
            @Override
            public void onNewStep(int oldStepCount, int newStepCount) throws RemoteException {
                calls[0]++;
                // DeadObjectException is what a binder call throws when the client's process is
                // gone.
                throw new DeadObjectException();
            }
        });

        walk(sensors, accelerometer, 4);

        // The callback ran only once: after its first failure the service no longer calls this
        // client.
        assertEquals(1, calls[0]);
        // Counting carries on for the service itself, and 4 peaks still give 3 steps.
        assertEquals(3, ActivityMonitorController.getInstance(context).getStepCount());
    }

    @Test
    public void pausedPedometerLeavesTheAccelerometerOffAndCountsNothing() throws Exception {
        // The paused setting is written before the service is created, so creation already sees
        // it.
        new ActivityMonitorSettings(context).setIsActivityMonitorActive(false);

        Robolectric.setupService(StepCountService.class);
        walk(sensors, accelerometer, 3);

        ActivityMonitorController controller = ActivityMonitorController.getInstance(context);
        assertFalse(controller.isListening());
        // The sensor manager has no listener at all, so the accelerometer is off rather than just
        // ignored.
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(0, controller.getStepCount());
    }

    @Test
    public void aClientThatDisconnectsBeforeItsBindCompletesHearsNoSteps() throws Exception {
        // Another screen watches, so the steps are counted.
        Robolectric.setupService(StepCountService.class).setWeAreBeingWatched(null, true);
        final List<Integer> heard = new ArrayList<Integer>();
        RemoteStepCountServiceConnection connection = new RemoteStepCountServiceConnection(context, new ActivityMonitorController.ActivityMonitorListener() {
            @Override
            public void onNewStep(ActivityDay currentDay, int oldTotalSteps, int newTotalSteps) {
                heard.add(newTotalSteps);
            }
        });
        connection.connect();
        // Disconnecting straight after connect, before the looper has delivered the bind, must
        // stop the connection from attaching its listener later.
        connection.disconnect();

        walk(sensors, accelerometer, 4);

        // Steps were counted, so the empty list shows the listener was never attached, not that
        // nothing happened.
        assertTrue(ActivityMonitorController.getInstance(context).getStepCount() > 0);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aVersionOneDatabaseUpgradesWithItsStoredDaysSummed() {
        ActivityMonitorDatabase database = ActivityMonitorDatabase.getInstance(context);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        ActivityDay day = new ActivityDay(yesterday);
        day.setTotalStepCount(1234);
        // Saves a day of 1234 steps in the entries table, the one table that version 1 kept.
        new ActivityMonitorEntriesTable(database).saveActivityDay(day);
        // Version 1 had only the entries table.
        SQLiteDatabase db = database.getWritableDatabase();
        db.execSQL("DROP TABLE ActivityDailySummaries");
        db.execSQL("DROP TABLE ItemUploadStatus");
        // With the version set to 1 and the helper closed and reset, the next open runs the
        // upgrade from version 1.
        db.setVersion(1);
        database.close();
        resetActivityMonitor();

        ActivityCache upgraded = ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(context));

        // After the upgrade, the steps summed over all days must still be the 1234 stored in
        // entries.
        assertEquals(1234, upgraded.getTotalStepsSum());
    }
}
