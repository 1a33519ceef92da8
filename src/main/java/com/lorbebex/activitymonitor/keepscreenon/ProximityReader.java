package com.lorbebex.activitymonitor.keepscreenon;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.lorbebex.common.android.utils.DebugUtils;

import java.util.List;

/**
 * Reports either a close reading (false) or a timeout (true). Each path calls stopListening, which
 * cancels the other.
 */
public class ProximityReader implements SensorEventListener, Runnable {
    private final SensorManager sensorManager;
	private OnProximityResultListener listener;
	private final Handler handler;
    
	public interface OnProximityResultListener {
    	void onProximityMeasured(boolean timedOut);
    }

    public ProximityReader(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The Handler binds to the constructing thread's looper, so build this on a thread with
		// one. The timeout runs there.
		handler = new Handler();
    }
    
    /**
     * @param timeOutInMillis - if no close reading comes within this timeout, the listener
     * hears true.
     * @param listener - hears false once a close proximity reading was taken.
     */
    public void waitForCloseProximity(OnProximityResultListener listener, int timeOutInMillis) {
    	this.listener = listener;
    	// The timeout is posted before listening starts, so without a proximity sensor the
    	// listener still hears true.
    	handler.postDelayed(this, timeOutInMillis);
    	startListening();
    }
    
    /**
     * When this {@link Runnable} is run, this means that we have timed out without a close
     * proximity reading.
     */
    @Override
	public void run() {    	
    	stopListening();
    	listener.onProximityMeasured(true);
    }
    
    /**
     * @return true if there is a proximity sensor, false if there isn't a proximity sensor.
     */
    private boolean startListening() {
    	boolean found = false;
    	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
		// Only the first proximity sensor reported is used.
		Sensor proximitySensor = sensors.isEmpty() ? null : sensors.get(0);
		if (proximitySensor != null){
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
			found = true;
		} else {
			DebugUtils.debugLog("WSL SCREEN_ON", "proximitySensor == null");
			found = false;
		}
		return found;    	
    }
    
    private void stopListening() {
    	handler.removeCallbacks(this);
    	sensorManager.unregisterListener(this);    	
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			DebugUtils.debugLog("WSL SCREEN_ON", "Proximity: " + String.valueOf(event.values[0]) + 
					" timestamp=: " + String.valueOf(event.timestamp) + "Max: " + String.valueOf(event.sensor.getMaximumRange()));
			//Skip readings without a timestamp
			if (event.timestamp != 0) {
				// A reading below the sensor's maximum range counts as close. A reading at maximum
				// range means nothing is near.
				if (event.values[0] < event.sensor.getMaximumRange()) {
					// Stops before notifying, so neither the timeout nor later readings reach the
					// listener again.
					stopListening();
					
					listener.onProximityMeasured(false);
				}
			}
		}
		
	}
	
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
