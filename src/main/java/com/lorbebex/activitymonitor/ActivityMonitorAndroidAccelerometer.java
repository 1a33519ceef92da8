/*
 * Feeds raw accelerometer readings to an OnChangedListener through the older SensorListener API,
 * holding a partial wake lock so the CPU keeps running while the screen is off. create builds the
 * object and calls init, which must run before any other method because it creates the sensor
 * manager, listener, wake lock and screen-off notifier. start and stop must alternate: start
 * asserts the lock is free and stop asserts it is held. When the screen turns off, the notifier
 * calls onScreenOff, which registers the listener afresh.
 */
package com.lorbebex.activitymonitor;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.lorbebex.CardioTrainer.pedometer.ScreenOffNotifier;
import com.lorbebex.CardioTrainer.sensors.Accelerometer;
import com.lorbebex.common.android.utils.DebugUtils;

public class ActivityMonitorAndroidAccelerometer implements ScreenOffNotifier.ScreenOffListener, Accelerometer
{
	private SensorManager sensorManager;
	private AccelerationListener accelerationListener;
	private PowerManager.WakeLock accelerometerWakeLock = null;
	private ScreenOffNotifier screenOffNotifier;

	protected ActivityMonitorAndroidAccelerometer()
	{
		accelerometerWakeLock = null;
	}

	public static ActivityMonitorAndroidAccelerometer create(Context context)
	{
		ActivityMonitorAndroidAccelerometer me = new ActivityMonitorAndroidAccelerometer();
		me.init(context);
		return me;
	}

	protected void init(Context context)
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		accelerationListener = new AccelerationListener();

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		accelerometerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WSL AndroidAccelerometer");

		screenOffNotifier = new ScreenOffNotifier(context);
	}

	public void setOnChangedListener(OnChangedListener onChangedListener)
	{
		accelerationListener.setOnChangedListener(onChangedListener);
	}

	public void start()
	{
		DebugUtils.assertTrue(!accelerometerWakeLock.isHeld());

		register();

		DebugUtils.debugLog("WSL Accelerometer", "accelerometerWakeLock.acquiring...");
		accelerometerWakeLock.acquire();
		DebugUtils.debugLog("WSL Accelerometer", "accelerometerWakeLock.acquired!");

		screenOffNotifier.start(this);
	}

	private void register()
	{
		// Without a sensor manager, start and stop still take and release the wake lock but
		// receive no readings.
		if (sensorManager != null)
		{
            DebugUtils.debugLog("Accelerometer", "register");
            sensorManager.registerListener(
    				accelerationListener,
    				SensorManager.SENSOR_ACCELEROMETER,
    				SensorManager.SENSOR_DELAY_FASTEST
    			);
		}
	}
	
	public void stop()
	{
		// Stopping the notifier first keeps a late onScreenOff from registering the listener again
		// after unregister.
		screenOffNotifier.stop();

		DebugUtils.assertTrue(accelerometerWakeLock.isHeld());

		unregister();

		DebugUtils.debugLog("WSL Accelerometer", "accelerometerWakeLock.releasing...");
		accelerometerWakeLock.release();
		DebugUtils.debugLog("WSL Accelerometer", "accelerometerWakeLock.released");
	}

	private void unregister()
	{
		if (sensorManager != null)
		{
            DebugUtils.debugLog("Accelerometer", "unregister");
            sensorManager.unregisterListener(accelerationListener);
        }
	}

	@Override
	public void onScreenOff()
	{
        DebugUtils.debugLog("Accelerometer", "onScreenOff");
		// Removes and re-adds the same listener at the same rate, so delivery is set up again
		// after the screen goes off. The wake lock is left as it is.
		unregister();
		register();
	}
	
	private static class AccelerationListener implements SensorListener
	{
		private OnChangedListener listener = null;

		public void setOnChangedListener(OnChangedListener listener)
		{
			this.listener = listener;
		}

		public void onSensorChanged(int sensor, float[] values)
		{
			if (listener != null)
			{
				// Readings from any other sensor are dropped, as are all readings while no
				// listener is set.
				if (sensor != SensorManager.SENSOR_ACCELEROMETER)
				{
					return;
				}

				// Stamped with wall-clock time at delivery. Values 0 to 2 are passed as the three
				// axes, in order.
				listener.onAccelerometerChanged(System.currentTimeMillis(), values[0], values[1], values[2]);
			}
		}

		public void onAccuracyChanged(int sensor, int accuracy)
		{
		}
	}
}
