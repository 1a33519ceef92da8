package com.solveren.walk.hammerhead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbebex.activitymonitor.sync.SyncUtils;

/**
 * A {@link BroadcastReceiver} that is triggered on device boot.
 */
public class BootReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Boot is ignored unless the hardware counter is enabled and present and the pedometer
        // should be active.
        if (HammerUtils.supportsHardwareStepCounter(context) && SyncUtils.shouldActivatePedometer(context))
        {
            //On device reboot, step counter sensor values reset so we want to reset everything else
            StepSensorManager.getInstance(context.getApplicationContext()).onDeviceRebooted();
        }
    }
}
