/*
 * Binds in-process to StepCountService through bindLocally and calls the service object directly
 * through its LocalBinder. Once connected, the service is told the user is watching and, if one
 * was given, the listener is registered. disconnect removes that listener, or only clears watching
 * when there is none, and then unbinds. disconnectRequested makes a bind that completes after
 * disconnect unbind at once.
 */
package com.lorbebex.activitymonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorbebex.common.android.utils.DebugUtils;

public class StepCountServiceConnector implements ServiceConnection {

    private final Context context;
    private final ActivityMonitorController.ActivityMonitorListener listener;
    private boolean disconnectRequested;

    public StepCountServiceConnector(Context context, ActivityMonitorController.ActivityMonitorListener listener) {
        this.disconnectRequested = false;
        this.context = context;
        this.listener = listener;
    }

    private StepCountService mStepCountService;

    public void connect() {
        disconnectRequested = false;
        if (mStepCountService == null) {
        	StepCountService.bindLocally(context, this);
        }
    }
    
    public boolean isConnected(){
    	return mStepCountService != null;
    }

    public void disconnect() {
        disconnectRequested = true;
        if (mStepCountService != null) {
            if (listener != null) {
                mStepCountService.removeAccelerometerListener(listener);
            } else {
                // With no listener there is nothing to remove, so the watching flag set in
                // onServiceConnected is cleared directly.
                mStepCountService.setWeAreBeingWatched(null, false);
            }
            unbindService();
        }
    }

    private void unbindService() {
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
        	// Unbinding a connection that is not bound throws; the error is only logged, and the
        	// finally block still clears the service reference.
        	e.printStackTrace();
            DebugUtils.debugLog("TrackingServiceConnection", "IllegalArgumentException: Could not unbind from service.");
        }
        finally{
        	mStepCountService = null;
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        if (disconnectRequested) {
            unbindService();
        } else {
            // The cast holds because bindLocally's intent has no remote extra, so onBind returns
            // the LocalBinder.
            mStepCountService = ((StepCountService.LocalBinder) service).getService();

            mStepCountService.setWeAreBeingWatched(null, true);

            if (listener != null) {
                mStepCountService.setAccelerometerListener(listener);
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    	mStepCountService = null;
    }

}
