/*
 * Decides how steps reach ActivityMonitorController: from the hardware step sensors through
 * StepSensorManager, or from a timer that adds one step per tick. Both paths are gated by Flag
 * values. The hardware check is also what the keep-alive alarm and boot receiver use before
 * touching the sensors.
 */
package com.solveren.walk.hammerhead;

import android.content.Context;

import com.solveren.common.utils.Flag;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.common.android.utils.UiTimer;

public class HammerUtils
{
	private final static Flag<Boolean> ENABLE_HARWARE_STEP_COUNTER = Flag.setValue(false);
	private final static Flag<Boolean> ENABLE_SIMULATION = Flag.setValue(false);
	
    public static boolean supportsHardwareStepCounter(Context context)
    {
        // All three must hold: the flag is on, the OS is KitKat or newer, and both the counter and
        // detector sensors exist.
        return ENABLE_HARWARE_STEP_COUNTER.value() && AndroidVersionUtils.isVersionKitKatOrHigher() && StepSensorManager.areSensorsPresent(context);
    }

	public static boolean shouldDisableSoftwarePedometer(Context context)
	{
		return supportsHardwareStepCounter(context);
	}

    public static boolean shouldSimulateSteps(Context context)
    {
        // Context is ignored; only the flag decides.
        return ENABLE_SIMULATION.value();
    }

    /**
     * Schedules the keep-alive alarm first so periodic flushes keep delivering counter values when
     * the app is in the background.
     */
    public static void setupHardwarePedometer(final Context appContext)
    {
        //start hardware pedometer
        HardwarePedometerKeepAliveManager.maybeScheduleNextAlarm(appContext);
        // StepSensorManager computes the delta from the last stored count; this listener just adds
        // that delta to the monitor.
        StepSensorManager.getInstance(appContext).setStepListener(new StepSensorManager.StepListener()
        {
            @Override
            public void onNewSteps(int newSteps)
            {
                ActivityMonitorController.getInstance(appContext).manuallyAddSteps(newSteps);
            }
        });
    }

    public static void setupStepSimulator(final Context appContext)
    {
        //start simulator
        UiTimer timer = new UiTimer();
        // Each run adds exactly one step; 5000 and 1000 are passed straight to UiTimer.
        timer.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityMonitorController.getInstance(appContext).manuallyAddSteps(1);
            }
        }, 5000, 1000);
    }

    /**
     * Hardware wins when supported; the simulator is set up only as the fallback, so at most one
     * source is started.
     */
    public static void maybeIntegrateHardwarePedometerOrStepSimulator(final Context appContext)
    {
        if (HammerUtils.supportsHardwareStepCounter(appContext))
        {
            HammerUtils.setupHardwarePedometer(appContext);
        }
        else if (HammerUtils.shouldSimulateSteps(appContext))
        {
            HammerUtils.setupStepSimulator(appContext);
        }
    }
}
