/*
 * Keeps the pedometer waking on a chain of alarms. onReceive goes on only when this app is the
 * walk app or that app is not installed, and the software pedometer is not disabled. It then
 * schedules the next alarm and, if monitoring is active, starts PeriodicStepCountService. Active
 * monitoring schedules the next alarm one interval ahead, and inactive monitoring schedules it for
 * the next 6:00. Each scheduled time is saved in the settings.
 */
package com.lorbebex.activitymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.common.utils.Flag;
import com.solveren.walk.hammerhead.HammerUtils;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.activitymonitor.sync.SyncUtils;
import com.lorbebex.common.android.utils.SystemAlarmScheduler;

import java.util.Calendar;

public class PeriodicAlarmReceiver extends BroadcastReceiver {

	public static final String PERIODIC_INTENT_ACTION = "com.lorbebex.noom.noomwalk.PERIODIC_ALERT";
	private static final int HOUR_OF_DAY_END_OF_NIGHTTIME = 6;
	/**
	 * Read through value() each time a one-interval alarm is scheduled. The default is 60 s.
	 */
	public static Flag<Long> PERIODIC_INTERVAL_IN_MILLIS = Flag.setValue(60000L);
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if (SyncUtils.isNoomWalk(context) || !SyncUtils.isNoomWalkInstalled(context)) {
			if (!HammerUtils.shouldDisableSoftwarePedometer(context)) {

				ActivityMonitorController controller = ActivityMonitorController.getInstance(context);
				controller.debugOutput.print("receiving alarm", "1", false);

				// When SyncUtils.isNoom holds, the active flag is forced on, so the scheduling
				// below takes the one-interval path.
				if (SyncUtils.isNoom(context)) {

					ActivityMonitorSettings settings = new ActivityMonitorSettings(context);
					if (!settings.getIsActivityMonitorActive()) {
						settings.setIsActivityMonitorActive(true);
					}
				}

				// Both outcomes schedule another alarm. The return value only decides whether the
				// service starts.
				if (scheduleNextPedometerAlarm(context)) {

					PeriodicStepCountService.start(context);
					controller.debugOutput.print("NoomWalk is active", "1", false);

				} else {
					controller.debugOutput.print("NoomWalk is not active", "1", false);
				}
				controller.debugOutput.print("onReceive-end", "1", false);
			}
		}
	}

	public static boolean scheduleNextPedometerAlarm(Context appContext) {
		ActivityMonitorSettings settings = new ActivityMonitorSettings(appContext);
		boolean isPedometerScheduled;
		if (!settings.getIsActivityMonitorActive()) {
			scheduleAlarmAtEndOfNightTime(appContext, settings);
			isPedometerScheduled = false;
		} else {
			scheduleAlarmInOneMinute(appContext, settings);
			isPedometerScheduled = true;
		}

		return isPedometerScheduled;
	}

	private static void scheduleAlarmInOneMinute(Context appContext, ActivityMonitorSettings settings) {
		
		Calendar calendar = Calendar.getInstance();
		long nowTimestamp = calendar.getTimeInMillis();

		long utcNow = calendar.getTimeInMillis();
		calendar.setTimeInMillis(utcNow + PERIODIC_INTERVAL_IN_MILLIS.value());
		long newReminderTimestamp = calendar.getTimeInMillis();
		
		long oldReminderTimestamp = settings.getPeriodicAlarmTimestamp();

		ActivityMonitorController controller = ActivityMonitorController.getInstance(appContext);
		controller.debugOutput.print("scheduling: new:" + Long.toString(newReminderTimestamp) + " , old:" + Long.toString(oldReminderTimestamp), "1", false);
		
		// Reuses a saved alarm that is still pending and due within the next minute, rather than
		// moving it later, so repeated calls don't keep pushing it back. Example: an alarm saved
		// 20 s ahead is set again for that time and not saved anew.
		if (oldReminderTimestamp > nowTimestamp && oldReminderTimestamp < nowTimestamp + 60000L)
			new SystemAlarmScheduler(appContext, PERIODIC_INTENT_ACTION, true).scheduleAlarm(oldReminderTimestamp, 0);
		else {
			controller.debugOutput.print("scheduling alarm - confirmed", "1", false);
			scheduleAlarmAtTime(appContext, settings, newReminderTimestamp);
		}
	}

	public static void scheduleAlarmAtEndOfNightTime(Context appContext, ActivityMonitorSettings settings) {
		// schedule reminder for next 6:00AM
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		//If current time is past 6am schedule for 6am of the next day
		if (currentHour >= HOUR_OF_DAY_END_OF_NIGHTTIME)
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY_END_OF_NIGHTTIME);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		scheduleAlarmAtTime(appContext, settings, calendar.getTimeInMillis());
	}

	private static void scheduleAlarmAtTime(Context appContext, ActivityMonitorSettings settings, long time) {

		new SystemAlarmScheduler(appContext, PERIODIC_INTENT_ACTION, true).scheduleAlarm(time, 0);

		// scheduleAlarmInOneMinute compares against this saved time on its next call.
		settings.setPeriodicAlarmTimestamp(time);
	}
}
