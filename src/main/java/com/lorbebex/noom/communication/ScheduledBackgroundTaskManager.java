/*
 * Schedules and cancels five recurring background jobs through AlarmManager, each identified only
 * by the BroadcastReceiver class its PendingIntent targets. scheduleTasks and cancelScheduledTasks
 * fan out to per-job pairs, each of which fixes a start hour, start minute and fuzzy window in
 * minutes and passes them to two shared private helpers. Scheduling is skipped whenever
 * NoomPingingUtils reports a broadcast already pending for that receiver. Cancelling removes the
 * alarm and also cancels the PendingIntent itself.
 */
package com.lorbebex.noom.communication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.solveren.wlc.databases.download.DailyDownloadableDatabaseUpdateBroadcastReceiver;
import com.lorbebex.noom.coachredesign.DailyPedometerTaskSyncBroadcastReceiver;
import com.lorbebex.noom.updatemessage.DailyUpdateMessageFetchBroadcastReceiver;

import java.util.Calendar;

public class ScheduledBackgroundTaskManager {

	/**
	 * Each scheduler called here does nothing for a job whose broadcast is already pending, so
	 * calling this repeatedly does not reset existing alarm times.
	 */
	public static void scheduleTasks(Context context) {
		scheduleNextKeepAlivePing(context, true);
		scheduleDailyPedometerTaskSync(context);
		scheduleDailyDownloadableDatabaseUpdate(context);
		scheduleDailyUpdateMessageFetch(context);
		scheduleDailyProStatusRefresh(context);
	}
	
	
	/**
	 * Covers the same five receivers as scheduleTasks, one cancel per schedule.
	 */
	public static void cancelScheduledTasks(Context context) {
		cancelNextKeepAlivePing(context);
		cancelDailyPedometerTaskSync(context);
		cancelDailyDownloadableDatabaseUpdate(context);
		cancelDailyUpdateMessageFetch(context);
		cancelDailyProStatusRefresh(context);
	}
	
	
	/**
	 * Schedule up-start keep alive ping, unless already scheduled.
	 */
	public static void scheduleNextKeepAlivePing(Context context, boolean scheduleForCurrentDay) {
		// The start time is taken from the current clock rather than a fixed hour like the other
		// jobs.
		Calendar now = Calendar.getInstance();
		int startHour = now.get(Calendar.HOUR_OF_DAY);
		int startMinute = now.get(Calendar.MINUTE);
		// Example: at 14:30 with scheduleForCurrentDay true the start becomes 15:30; with false it
		// stays 14:30. The minute is never shifted.
		startHour += scheduleForCurrentDay ? 1 : 0; // one hour from now when scheduling for the current day
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyKeepAlivePingBroadcastReceiver.class;
		// A two-hour window; the helper converts it to seconds, giving 7200.
		int fuzzyIntervalInMinutes = 2 * 60;
		scheduleNextBackgroundTask(context, broadcastReceiverClass, startHour, startMinute, fuzzyIntervalInMinutes);
	}

	/** Cancel next scheduled ping if pending */
	public static void cancelNextKeepAlivePing(Context context) {
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyKeepAlivePingBroadcastReceiver.class;
		cancelScheduledBackgroundTask(context, broadcastReceiverClass);
	}
	
	
	/**
	 * Fixed start of 00:15 with a 225-minute window.
	 */
	public static void scheduleDailyPedometerTaskSync(Context context) {
		int startHour = 0;
		int startMinute = 15;
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyPedometerTaskSyncBroadcastReceiver.class;
		int fuzzyIntervalInMinutes = 225;
		scheduleNextBackgroundTask(context, broadcastReceiverClass, startHour, startMinute, fuzzyIntervalInMinutes);
	}

	public static void cancelDailyPedometerTaskSync(Context context) {
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyPedometerTaskSyncBroadcastReceiver.class;
		cancelScheduledBackgroundTask(context, broadcastReceiverClass);
	}
	
	
	/**
	 * This job and the update message fetch share the same 02:00 start and 180-minute window; they
	 * stay separate alarms only because each passes a different receiver class.
	 */
	public static void scheduleDailyDownloadableDatabaseUpdate(Context context) {
		int startHour = 2;
		int startMinute = 0;
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyDownloadableDatabaseUpdateBroadcastReceiver.class;
		int fuzzyIntervalInMinutes = 180;
		scheduleNextBackgroundTask(context, broadcastReceiverClass, startHour, startMinute, fuzzyIntervalInMinutes);
	}
	
	public static void cancelDailyDownloadableDatabaseUpdate(Context context) {
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyDownloadableDatabaseUpdateBroadcastReceiver.class;
		cancelScheduledBackgroundTask(context, broadcastReceiverClass);
	}
	
	
	public static void scheduleDailyUpdateMessageFetch(Context context) {
		int startHour = 2;
		int startMinute = 0;
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyUpdateMessageFetchBroadcastReceiver.class;
		int fuzzyIntervalInMinutes = 180;
		scheduleNextBackgroundTask(context, broadcastReceiverClass, startHour, startMinute, fuzzyIntervalInMinutes);		
	}
	
	public static void cancelDailyUpdateMessageFetch(Context context) {
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyUpdateMessageFetchBroadcastReceiver.class;
		cancelScheduledBackgroundTask(context, broadcastReceiverClass);		
	}
	
	
	/**
	 * Fixed start of 03:00 with a 180-minute window.
	 */
	public static void scheduleDailyProStatusRefresh(Context context) {
		int startHour = 3;
		int startMinute = 0;
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyProStatusRefreshBroadcastReceiver.class;
		int fuzzyIntervalInMinutes = 180;
		scheduleNextBackgroundTask(context, broadcastReceiverClass, startHour, startMinute, fuzzyIntervalInMinutes);
	}

	public static void cancelDailyProStatusRefresh(Context context) {
		Class<? extends BroadcastReceiver> broadcastReceiverClass = DailyProStatusRefreshBroadcastReceiver.class;
		cancelScheduledBackgroundTask(context, broadcastReceiverClass);
	}
	
	
	/**
	 * Schedule up-start ping, unless already scheduled.
	 */
	private static void scheduleNextBackgroundTask(Context context, Class<? extends BroadcastReceiver> broadcastReceiverClass,
			int startHour, int startMinute, int fuzzyIntervalInMinutes) {
		
		// Check if update ping is already scheduled (but not actually started)
		boolean isUpdatePingScheduled = NoomPingingUtils.isBroadcastScheduled(context, broadcastReceiverClass, null);

		// Only when nothing is pending does a new time get computed; the window is passed in
		// seconds, so 180 minutes becomes 10800.
		if (!isUpdatePingScheduled) {

			// No update ping scheduled: schedule up-start ping
			Calendar scheduleTime = NoomPingingUtils.getFutureAlarmTime(startHour, startMinute, fuzzyIntervalInMinutes * 60);

			// Schedule the alarm with the pending intent:
			PendingIntent pendingIntent = NoomPingingUtils.getPendingIntent(context, broadcastReceiverClass, null);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP takes a wall-clock time in milliseconds and may wake the device; set
			// registers a single alarm, not a repeating one.
			alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime.getTimeInMillis(), pendingIntent);
		}
	}

	/**
	 * Rebuilds the PendingIntent with the same receiver class and null argument used when
	 * scheduling, so the cancel targets the matching alarm.
	 */
	private static void cancelScheduledBackgroundTask(Context context, Class<? extends BroadcastReceiver> broadcastReceiverClass) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = NoomPingingUtils.getPendingIntent(context, broadcastReceiverClass, null);
		alarmManager.cancel(pendingIntent);
		// Cancelling the PendingIntent as well means it can no longer be sent by anyone holding
		// it.
		pendingIntent.cancel();
	}
	
}
