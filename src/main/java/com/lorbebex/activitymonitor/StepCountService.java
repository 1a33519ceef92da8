/*
 * Runs step monitoring as a started and bound Android service on top of the shared
 * ActivityMonitorController. onCreate turns monitoring on and subscribes to settings so that the
 * activity-monitor-active switch can start or stop monitoring. onBind returns a LocalBinder for
 * in-process clients or, when the intent carries IS_REMOTE_CONNECTION_EXTRA, a new AIDL stub that
 * relays controller steps to a remote callback. Adding and removing listeners also tells the
 * controller whether a user is watching. When watching stops in a service that was started, a
 * 30-second timer task reports not watching, stops the service and finishes an optional activity.
 */
package com.lorbebex.activitymonitor;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.solveren.android.pedometer.R;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.SettingsHelper;

import java.util.Timer;
import java.util.TimerTask;

public class StepCountService extends Service implements SettingsHelper.OnSettingChangedListener {
	
	/**
	 * Only the presence of this extra matters; onBind never reads its value.
	 */
	public static final String IS_REMOTE_CONNECTION_EXTRA = "IS_REMOTE_CONNECTION_EXTRA";

    private ActivityMonitorController controller;
    private ActivityMonitorSettings settings;
    private IBinder mBinder;

    private Timer timer;
    private DebugOutputHelper debugOutputHelper;
    /**
     * Becomes true once onStartCommand has run. In setWeAreBeingWatched it decides whether the end
     * of watching is delayed by the timer and then stops the service, or is reported at once.
     */
    private boolean wasStartedAsStickyService;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Context applicationContext = getApplicationContext();

        this.settings = new ActivityMonitorSettings(applicationContext);
        this.settings.addOnSettingChangedListener(this);

        // One LocalBinder is shared by all local clients, while a new remote stub is created each
        // time onBind takes the remote branch.
        this.mBinder = new LocalBinder();
        this.controller = ActivityMonitorController.getInstance(applicationContext);
        this.setMonitoringEnabled(true);

        this.debugOutputHelper = this.controller.getDebugOutputHelper();
        this.debugOutputHelper.writeLine("onCreate: called");
        
        wasStartedAsStickyService = false;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (this.debugOutputHelper != null){
    		this.debugOutputHelper.writeLine("onStartCommand: called");
    	}
    	
    	DebugUtils.debugLog("WSL", "Started as sticky");
    	
    	wasStartedAsStickyService = true;
    	
    	// START_STICKY asks the system to recreate the service if its process is killed while it
    	// is started.
    	return START_STICKY;
    }
    
	@Override
	public boolean onUnbind(Intent intent){
    	DebugUtils.debugLog("WSL","all onUnbind(intent)");
    	return super.onUnbind(intent);
	}  
	
	@Override
	public void onLowMemory(){
		// Flushes the controller's cached data using the current time when the system runs low on
		// memory.
		controller.flushCache(System.currentTimeMillis(), true);
	}	

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.debugOutputHelper != null){
        	this.debugOutputHelper.writeLine("onDestroy: called");
        	this.setMonitoringEnabled(false);
        }
        
        // Cancels any pending delayed task so that it cannot call stopSelf or finish an activity
        // after the service is destroyed.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
	
	public class LocalBinder extends Binder {
        StepCountService getService() {
            return StepCountService.this;
        }
    }

	@Override
    public IBinder onBind(Intent intent) {
        if (this.debugOutputHelper != null){
        	this.debugOutputHelper.writeLine("onBind: called");
        }
        
        IBinder result;
        if (intent.hasExtra(IS_REMOTE_CONNECTION_EXTRA)) {
            DebugUtils.debugLog("WSL","onBind=remote");
            result = new RemoteStepCountServiceStub();
        } else {
            DebugUtils.debugLog("WSL","onBind=local");
            result = mBinder;
        }
        return result;
    }

    /**
     * When watching starts and monitoring is on in settings, it notifies the controller, starts
     * monitoring and cancels any pending delayed task. Every other case, including a watch request
     * while monitoring is off, counts as not watching. A started service then schedules the task
     * only if no timer exists, so repeated calls do not push the 30-second deadline back. A
     * service that is only bound notifies the controller immediately.
     */
    public void setWeAreBeingWatched(Activity activityToFinish, boolean isBeingWatched){
    	DebugUtils.debugLog("WSL","setWeAreBeingWatched="+String.valueOf(isBeingWatched));
    	
    	if (isBeingWatched && this.settings.getIsActivityMonitorActive()){
	    	controller.notifyUserIsWatchingChanged(isBeingWatched);
	        controller.maybeStartMonitoring();
	        
	        if (this.timer != null) {
	        	this.timer.cancel();
	        	this.timer.purge();
	        	this.timer = null;
	        }
    	} else {
    		if (wasStartedAsStickyService){
    	        if (this.timer == null) {
    	            this.timer = new Timer();
    	            this.timer.schedule(new SetDelayedWeAreBeeingWatchedTask(activityToFinish), 30000); //30 seconds before setting we are not listening anymore
    	        }       
    		} else {   	    	
    	    	controller.notifyUserIsWatchingChanged(false);
    		}
        }    	
    }
    
    /**
     * Relays each controller step to one remote callback. The irregular step filter is switched
     * off while the stub is registered and switched back on when it is removed.
     */
    private class RemoteStepCountServiceStub extends IStepCountService.Stub implements ActivityMonitorController.ActivityMonitorListener {

        /**
         * Holds a single callback; a second addStepCountListener call replaces the first.
         */
        private IStepCountCallback callback;

        @Override
        public void addStepCountListener(IStepCountCallback callback) throws RemoteException {
            DebugUtils.debugLog("StepService", "setAccelerometerListener");
            this.callback = callback;
            // Registering through the service also marks the user as watching, so remote clients
            // keep monitoring running.
            StepCountService.this.setAccelerometerListener(this);
            controller.enableIrregularStepFilter(false);
        }

        @Override
        public void removeStepCountListener(IStepCountCallback callback) throws RemoteException {
            DebugUtils.debugLog("StepService", "removeAccelerometerListener");
            StepCountService.this.removeAccelerometerListener(this);
            controller.enableIrregularStepFilter(true);
        }

        @Override
        public void onNewStep(ActivityDay day, int oldActivityLevel, int newActivityLevel) {
            if (callback != null) {
                try {
                    callback.onNewStep(oldActivityLevel, newActivityLevel);
                } catch (RemoteException e) {
                    DebugUtils.debugLogException(RemoteStepCountServiceStub.class.getSimpleName(), e);
                    // Clearing the callback first stops later steps from calling the failed remote
                    // object while the posted removal is still waiting.
                    callback = null;
                    // Removed after the controller's step loop, which must not change its listeners.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            StepCountService.this.removeAccelerometerListener(RemoteStepCountServiceStub.this);
                            controller.enableIrregularStepFilter(true);
                        }
                    });
                }
            }
        }
    };
    
    /**
     * Runs on the Timer's background thread after the delay. Clearing the timer lets a later
     * setWeAreBeingWatched schedule a new task; the task then reports not watching, stops the
     * service and finishes the given activity if there is one.
     */
    private class SetDelayedWeAreBeeingWatchedTask extends TimerTask {
        private Activity activity = null;
    	public SetDelayedWeAreBeeingWatchedTask(Activity _activity) {
			activity = _activity;
		}

        @Override
       	public void run() {
    		DebugUtils.debugLog("WSL", "SetDelayedWeAreBeeingWatchedTask");
    		if (timer != null) {
    			timer.cancel();
    			timer = null;
    		}
			if (controller != null) {
				controller.notifyUserIsWatchingChanged(false);
			}          
        	// A service that is both started and bound is only destroyed once every client has
        	// also unbound.
        	stopSelf();
        	if (activity != null) {
        		activity.finish();
        	}
            debugOutputHelper.print("calling stopSelf", "1", true);
       	}		
    }
    
	/**
	 * Starting before binding makes onStartCommand run, so services reached through this helper
	 * always take the delayed-stop path in setWeAreBeingWatched.
	 */
	public static boolean bindLocally(Context context, ServiceConnection serviceConnection){
		Intent intent = new Intent(context, StepCountService.class);
		context.startService(intent);
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

    public void setAccelerometerListener(ActivityMonitorController.ActivityMonitorListener accelerometerListener) {
        controller.addAccelerometerListener(accelerometerListener);
        setWeAreBeingWatched(null,true);
    }

    public void removeAccelerometerListener(ActivityMonitorController.ActivityMonitorListener accelerometerListener) {
        // Watching is cleared and the cache flushed only when the controller's remove call returns
        // true, so removing a listener that is not registered does nothing more.
        if (controller.removeAccelerometerListener(accelerometerListener)) {
            this.setWeAreBeingWatched(null,false);
            controller.flushCache(System.currentTimeMillis(), true);
        }
    }
    
    public void setMonitoringEnabled(boolean monitorActivity){
    	if (monitorActivity){
    		controller.maybeStartMonitoring();
    	} else {
    		controller.stopMonitoring();
    	}
    }

	@Override
	public void onSettingChanged(SettingsHelper settingsHelper, String key,
			int keyResId) {
		// Only the activity-monitor-active key is acted on; every other setting change is ignored.
		if (keyResId == R.string.key_activity_monitor_active) {
			this.setMonitoringEnabled(settings.getIsActivityMonitorActive());
		}
	}	  
}
