/*
 * Feeds synthetic accelerometer readings through Robolectric's sensor manager into a Pedometer
 * backed by AdaptiveThresholdPedometer. It then checks the step count and the distance estimated
 * from it. setUp registers an accelerometer so the pedometer has one to listen to when started.
 * shake pushes samples to every registered listener, so only a started pedometer counts them.
 */
package com.lorbebex.CardioTrainer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.solveren.android.exerciselogging.pedometer.Pedometer;
import com.solveren.android.exerciselogging.settings.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Steps counted by the app's pedometer (AdaptiveThresholdPedometer behind the Android accelerometer).
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    /** 50 samples a second of a vertical acceleration swinging by amplitude (in g) at stepsPerSecond. */
    private void shake(double seconds, double stepsPerSecond, double amplitude) {
        // The loop sends 50 samples per second, so 10 seconds gives 500 samples, with sample i
        // standing for i/50 s.
        for (int i = 0; i < seconds * 50; i++) {
            // The signal is a sine around 1 g. At 2 swings a second and amplitude 0.4, it runs
            // between 0.6 g and 1.4 g twice a second.
            double g = 1 + amplitude * Math.sin(2 * Math.PI * stepsPerSecond * i / 50.0);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {0, (float) (g * SensorManager.GRAVITY_EARTH), 0}).build());
        }
    }

    @Test
    public void walkingCountsOneStepPerSwingAndEstimatesDistanceFromStride() {
        Pedometer pedometer = Pedometer.create(app, new AdaptiveThresholdPedometer());
        pedometer.start();

        shake(10, 2, 0.4);

        // 10 s at 2 swings a second makes 20 swings. The delta of 1 allows one step gained or lost
        // at the start or end of the signal.
        assertEquals(20, pedometer.getStepCount(), 1);
        // With no stride set by the user, the distance is the step count times the default stride,
        // within a centimeter.
        assertEquals(pedometer.getStepCount() * UserSettings.DEFAULT_STRIDE_LENGTH_IN_METERS,
                pedometer.getTotalDistanceInMetersFromSteps(), 0.01);
        pedometer.stop();
        // After stop, two more seconds of shaking must leave the count where it was.
        shake(2, 2, 0.4);
        assertEquals(20, pedometer.getStepCount(), 1);
    }

    @Test
    public void standingStillOrSmallJitterCountsNoSteps() {
        Pedometer pedometer = Pedometer.create(app, new AdaptiveThresholdPedometer());
        pedometer.start();

        // A 0.05 g swing stays between 0.95 g and 1.05 g and must never reach the step threshold,
        // even at 3 swings a second.
        shake(5, 3, 0.05);

        assertEquals(0, pedometer.getStepCount());
    }
}
