/*
 * Periodic broadcast receiver that keeps the hardware step counter reporting.
 * maybeScheduleNextAlarm registers a repeating system alarm for a custom action; each delivery of
 * that action asks StepSensorManager to flush batched sensor events, which then flow through its
 * normal update path.
 */
package com.solveren.walk.hammerhead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbebex.activitymonitor.sync.SyncUtils;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;

import java.util.Calendar;

public class HardwarePedometerKeepAliveManager extends BroadcastReceiver
{
	private static final String INTENT_ACTION = "com.solveren.walk.hammerhead.PERIODIC_ALARM";
	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private final static long ALARM_INTERVAL = 5 * 60 * 1000;//5 min in milliseconds

	@Override
	public void onReceive(Context context, Intent intent)
	{
		//The only intent we are listening to is com.solveren.walk.hammerhead.PERIODIC_ALARM
		if (HammerUtils.supportsHardwareStepCounter(context) && SyncUtils.shouldActivatePedometer(context)
				&& intent.getAction().equals(INTENT_ACTION))
		{
			StepSensorManager.getInstance(context.getApplicationContext()).onPeriodicAlarm();
		}
	}

	public static void maybeScheduleNextAlarm(Context context)
	{
		if (HammerUtils.supportsHardwareStepCounter(context))
		{
			Calendar alarmTime = Calendar.getInstance();
			// First trigger is 300000 ms from now; the int cast fits easily.
			alarmTime.add(Calendar.MILLISECOND, (int) ALARM_INTERVAL);
			// The same interval is passed as the repeat period.
			new SystemAlarmScheduler(context, INTENT_ACTION, true).scheduleAlarm(alarmTime.getTimeInMillis(), ALARM_INTERVAL);
		}
	}
}
