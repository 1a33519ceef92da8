/*
 * Signals within this process that tasks were generated, using LocalBroadcastManager. Code that
 * generates tasks calls the static notify, which sends an intent with a fixed action. Each
 * registered receiver forwards every matching broadcast to its listener's onTasksGenerated. The
 * register and unregister methods check a per-instance flag, so repeated calls to either one are
 * no-ops.
 */
package com.lorbebex.noom.trainer.database.replication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class TasksGeneratedBroadcastReceiver extends BroadcastReceiver
{
	private static final String BROADCAST_TASKS_GENERATED = "BROADCAST_TASKS_GENERATED";
	private final OnTasksGeneratedListener listener;
	/**
	 * Keeps register and unregister idempotent; it only tracks calls made through this instance.
	 */
	private boolean isRegisteredBroadcastReceiver;

	public interface OnTasksGeneratedListener
	{
		public void onTasksGenerated();
	}

	public TasksGeneratedBroadcastReceiver(OnTasksGeneratedListener listener)
	{
		this.listener = listener;
		this.isRegisteredBroadcastReceiver = false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		listener.onTasksGenerated();
	}
	
	/**
	 * Any receiver registered for this action in the process is triggered, whichever Context was
	 * used to register it.
	 */
	public static void notify(Context appContext)
	{
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
		localBroadcastManager.sendBroadcast(new Intent(BROADCAST_TASKS_GENERATED));
	}
	
	public void register(Context context)
	{
		if (!isRegisteredBroadcastReceiver)
		{
			final IntentFilter filter = new IntentFilter(BROADCAST_TASKS_GENERATED);
			final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.registerReceiver(this, filter);
			isRegisteredBroadcastReceiver = true;
		}
	}
	
	public void unregister(Context context)
	{
		if (isRegisteredBroadcastReceiver)
		{
			final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.unregisterReceiver(this);
			isRegisteredBroadcastReceiver = false;
		}
	}

}
