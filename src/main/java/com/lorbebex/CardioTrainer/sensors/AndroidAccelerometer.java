/*
 * Feeds accelerometer readings from the Android sensor service to an OnChangedListener and holds a
 * screen-dim wake lock while running. create builds an instance and calls init.
 * setOnChangedListener hands the listener to the inner SensorListener, which adds a timestamp to
 * each reading. start and stop must alternate, since each asserts the wake lock's held state
 * before it registers or unregisters. As a ScreenOffListener, it re-registers its sensor listener
 * when the screen turns off.
 */
package com.lorbebex.CardioTrainer.sensors;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.lorbebex.CardioTrainer.pedometer.ScreenOffNotifier;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Uses Android Sensor Manager to intercept data from accelerometer.
 */
public class AndroidAccelerometer implements ScreenOffNotifier.ScreenOffListener, Accelerometer {

    private SensorManager sensorManager;
    private AccelerationListener accelerationListener;

    private PowerManager.WakeLock accelerometerWakeLock = null;

    /**
     * The constructor does no setup, so instances come from create, which runs init; a subclass
     * can override init.
     */
    protected AndroidAccelerometer() {}

    public static AndroidAccelerometer create(Context context) {
        AndroidAccelerometer accelerometer = new AndroidAccelerometer();
        accelerometer.init(context);
        return accelerometer;
    }

    protected void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerationListener = new AccelerationListener();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the screen on, at low brightness, from the moment start
        // acquires it until stop releases it.
        accelerometerWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WSL AndroidAccelerometer");
    }

    @Override
    public void setOnChangedListener(final OnChangedListener listener) {
        accelerationListener.setOnChangedListener(listener);
    }

    @Override
    public void start() {
        // A second start without a stop fails this assertion, because the lock is already held.
        DebugUtils.assertTrue(!accelerometerWakeLock.isHeld());
        register();
        accelerometerWakeLock.acquire();
    }

    private void register() {
        // getSystemService may return null for the sensor service; in that case the accelerometer
        // never reports, but the wake lock is still taken.
        if (sensorManager != null) {
            // SENSOR_DELAY_FASTEST asks the system for the highest rate it can deliver.
            sensorManager.registerListener(accelerationListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void stop() {
        DebugUtils.assertTrue(accelerometerWakeLock.isHeld());
        unregister();
        accelerometerWakeLock.release();
    }

    private void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(accelerationListener);
        }
    }

    @Override
    public void onScreenOff() {
        // Android SensorManager can stop accelerometer reporting when screen turn off.
        // However, we need to keep listening to accelerometer in background. Therefore, we
        // unregister the listener and register it again.
        unregister();
        register();
    }

    //***************************************************************************
    // Inner classes
    //***************************************************************************
    private static class AccelerationListener implements SensorListener {

        private OnChangedListener listener = null;

        public void setOnChangedListener(OnChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAccuracyChanged(int sensor, int accuracy) { }

        @Override
        public void onSensorChanged(int sensor, float[] values) {
            // The timestamp is the wall-clock time when the callback runs, not a time reported by
            // the sensor. values[0..2] are the x, y and z acceleration.
            if (listener != null && sensor == SensorManager.SENSOR_ACCELEROMETER) {
                listener.onAccelerometerChanged(System.currentTimeMillis(), values[0], values[1], values[2]);
            }
        }
    }
}
