/*
 * Started service that the periodic alarm uses to begin monitoring. Each start command asks the
 * shared ActivityMonitorController to maybe start monitoring, but only if the settings mark the
 * activity monitor active. start returns false and starts nothing when the software pedometer is
 * disabled.
 */
package com.lorbebex.activitymonitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solveren.walk.hammerhead.HammerUtils;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

public class PeriodicStepCountService extends Service {

	private ActivityMonitorSettings settings;
	private DebugOutputHelper debugOutputHelper;
	private ActivityMonitorController controller;
	
    public static boolean start(Context context) {
		
		if (HammerUtils.shouldDisableSoftwarePedometer(context))
			return false;
		else {
	        Intent stepCountServiceIntent = new Intent(context, PeriodicStepCountService.class);
	        context.startService(stepCountServiceIntent);
			return true;
		}
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		Context appContext = getApplicationContext();
		settings = new ActivityMonitorSettings(appContext);
		// onCreate runs before any onStartCommand, so the controller and settings are set before
		// they are used.
		controller = ActivityMonitorController.getInstance(appContext);
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		controller.debugOutput.print("onStartCommand-start","1",false);

		if (settings.getIsActivityMonitorActive())
			controller.maybeStartMonitoring();	
		
		controller.debugOutput.print("onStartCommand-end","1",false);

		// Returns the base Service result, whose restart behaviour the platform picks from the
		// app's target SDK level.
		return super.onStartCommand(intent, flags, startId);	
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		if (debugOutputHelper!=null)
			debugOutputHelper.writeLine("onBind: called");
		// Binding is not supported; returning null tells the system that no interface is offered.
		return null;
	}
}
