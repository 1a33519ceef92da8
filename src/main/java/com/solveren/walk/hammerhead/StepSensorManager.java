/*
 * Process-wide singleton that registers for the hardware step sensors and turns their readings
 * into step deltas for a StepListener. Counter readings, which are cumulative since boot, pass
 * through BatchedSensorUpdateController before reaching onUpdate; detector events bypass it and
 * add one to the stored count. onUpdate subtracts the last count kept in a preference file, so the
 * total survives process restarts, and reboot handling resets that stored count to 0.
 */
package com.solveren.walk.hammerhead;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.List;

public class StepSensorManager implements SensorEventListener, BatchedSensorUpdateController.OnDelayedSensorUpdateListener
{
    private static String SETTINGS_FILE_NAME = "SensorManager";
    private static final String KEY_LAST_RECEIVED_STEP_COUNT = "KEY_LAST_RECEIVED_STEP_COUNT";
	
	public enum Mode
	{
		NOT_LISTENING,
		LISTEN_IN_FOREGROUND,
		LISTEN_IN_BACKGROUND
	}
	
	private static StepSensorManager instance;

    private Mode mode = Mode.NOT_LISTENING;
    private Context appContext;
    private SensorManager sensorManager;
    private Sensor stepCounter;
    private Sensor stepDetector;
    private PreferenceFileHelper preferenceFileHelper;

    private BatchedSensorUpdateController batchController;

    /**
     * Starts background listening at once, so getInstance alone is enough to begin receiving
     * counter batches.
     */
    private StepSensorManager(Context context)
    {
        this.appContext = context.getApplicationContext();

        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        preferenceFileHelper = new PreferenceFileHelper(appContext, SETTINGS_FILE_NAME);
        batchController = new BatchedSensorUpdateController(this);
        setMode(Mode.LISTEN_IN_BACKGROUND);
    }

    /**
     * The first caller's context is used; only its application context is kept.
     */
    public static synchronized StepSensorManager getInstance(Context context)
    {
    	if (instance == null)
    	{
            instance = new StepSensorManager(context);
        }
        return instance;
    }

    public interface StepListener
    {
        void onNewSteps(int newSteps);
    }

    private StepListener stepListener;

    public StepSensorManager setStepListener(StepListener stepListener)
    {
        this.stepListener = stepListener;
        return this;
    }
    
    public void unregister()
    {
    	DebugUtils.debugLog("HAMMER", "StepSensorManager:unregister");
    	setMode(Mode.NOT_LISTENING);
    }
    
    /**
     * Switching always unregisters every sensor first, and resetting the batch controller drops
     * the first reading after the new registration.
     */
    public synchronized StepSensorManager setMode(Mode newMode)
    {
    	if (mode != newMode)
    	{
    		if (mode != Mode.NOT_LISTENING)
            {
                sensorManager.unregisterListener(this);
                batchController.reset();
            }
            
    		if (newMode == Mode.LISTEN_IN_FOREGROUND)
            {
                // Foreground uses the detector, which fires once per step without batching.
                sensorManager.registerListener(this, stepDetector, SensorManager.SENSOR_DELAY_FASTEST);
            }
            else if (newMode == Mode.LISTEN_IN_BACKGROUND)
            {
            	// 60 * 1000 * 1000 = 60,000,000 µs, letting the counter hold events up to 60 s
            	// before reporting.
            	int maxBatchReportLatencyInUSecs = BatchedSensorUpdateController.MAX_BATCH_REPORT_LATENCY_IN_SECS * 1000 * 1000;
            	boolean success = sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_FASTEST, maxBatchReportLatencyInUSecs);
            	DebugUtils.debugLog("HAMMER", "StepSensorManager:setMode:Mode.LISTEN_IN_BACKGROUND:" +  String.valueOf(success));
            }
            
    		mode = newMode;
    	}
        
        return this;
    }
    
    /**
     * After a reboot the hardware counter restarts near zero, so the stored count must match it.
     */
    public void onDeviceRebooted()
    {
    	//register for periodic check
    	HardwarePedometerKeepAliveManager.maybeScheduleNextAlarm(appContext);
    	
		//Need to reset this, otherwise we will get a huge spike in steps
		setLastStepCount(0);
    }
    
    public void onPeriodicAlarm()
    {
    	DebugUtils.debugLog("HAMMER", "StepSensorManager:onPeriodicAlarm");
    	// Flushing makes the sensor deliver its batched events now; they arrive through
    	// onSensorChanged.
    	sensorManager.flush(this);
    	// in the call back we will process new step counter values
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    
    @Override
    public void onSensorChanged(SensorEvent event)
    {
    	DebugUtils.debugLog("HAMMER", "StepSensorManager:onSensorChanged");
    	if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER)
    	{
    		DebugUtils.debugLog("HAMMER", "StepSensorManager:onSensorChanged:TYPE_STEP_COUNTER");
    		float vals = event.values[0];
            int stepsSinceLastReboot = Math.round(vals);
    		batchController.onRawMeasure(stepsSinceLastReboot);
    	}
    	else if(event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR)
    	{
    		DebugUtils.debugLog("HAMMER", "StepSensorManager:onSensorChanged:TYPE_STEP_DETECTOR");
    		int value = Math.round(event.values[0]);
            // A detector event carries 1.0 per step; any other value is ignored.
            if (value == 1 )
            {
            	// Example: stored 41, so 42 goes to onUpdate, which reports 1 new step and stores
            	// 42.
            	int stepsSinceLastReboot = getLastStepCount() + 1;
            	onUpdate(stepsSinceLastReboot);
            }
    	}
    }

	@Override
	public void onUpdate(int measurement)
	{
		// Example: stored 100 and measurement 130 gives 30 new steps, then 130 is stored. A
		// measurement of 0 reports nothing but still stores 0.
		if (measurement > 0)
		{
			if (stepListener != null)
			{
				int newSteps = measurement - getLastStepCount();
				stepListener.onNewSteps(newSteps);
			}
		}

		setLastStepCount(measurement);
	}

    private void setLastStepCount(int stepsSinceLastReboot)
    {
        preferenceFileHelper.setInt(KEY_LAST_RECEIVED_STEP_COUNT, stepsSinceLastReboot);
    }

    private int getLastStepCount()
    {
        // 0 when nothing has been stored yet, so the first counter value counts in full.
        return preferenceFileHelper.getInt(KEY_LAST_RECEIVED_STEP_COUNT, 0);
    }

    /**
     * Both sensor types must exist, because foreground mode uses the detector and background mode
     * uses the counter.
     */
    public static boolean areSensorsPresent(Context context)
    {
    	SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    	List<Sensor> stepCounters = sensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER);
    	boolean hasStepCounterSensor = !stepCounters.isEmpty();
    	
    	List<Sensor> stepDetector = sensorManager.getSensorList(Sensor.TYPE_STEP_DETECTOR);
        boolean hasStepDetectorSensor = !stepDetector.isEmpty();
        
        return hasStepCounterSensor && hasStepDetectorSensor;
    }
}
