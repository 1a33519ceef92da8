/*
 * Binds to the step-count service through an explicit intent flagged as a remote connection, so
 * the service hands back its IStepCountService stub instead of the local binder. connect starts
 * and binds the service and registers the listener with the controller at once, before the bind
 * completes. onServiceConnected then wraps the binder and registers the callback stub for step
 * notifications. disconnect removes the controller listener and, once bound, unregisters the
 * callback and unbinds; disconnectRequested makes a bind that completes after disconnect unbind
 * straight away instead of being kept.
 */
package com.lorbebex.activitymonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solveren.common.android.utils.ServiceCompatUtils;
import com.lorbebex.activitymonitor.sync.SyncUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class RemoteStepCountServiceConnection implements ServiceConnection {

    private final Context context;
    private final ActivityMonitorController.ActivityMonitorListener listener;
    /**
     * Set by disconnect and cleared by connect; onServiceConnected reads it to drop a connection
     * that arrives after disconnect was requested.
     */
    private boolean disconnectRequested = false;

    /**
     * Non-null only between onServiceConnected and an unbind or onServiceDisconnected; isConnected
     * and disconnect rely on it to tell whether a bound service exists.
     */
    private IStepCountService stepCountService;

    /**
     * One instance per connection, so the same object is passed to both addStepCountListener and
     * removeStepCountListener.
     */
    private IStepCountCallback.Stub callback = new IStepCountCallback.Stub() {
        public void onNewStep(int oldActivityLevel, int newActivityLevel) throws RemoteException {

        }
    };

    public RemoteStepCountServiceConnection(Context context, ActivityMonitorController.ActivityMonitorListener listener) {
        this.context = context;
        this.listener = listener;

    }

    public void connect() {
        disconnectRequested = false;
        if (stepCountService == null) {
            Intent intent = getStepCountServiceIntent(context);
            // Starting before binding keeps the service running after this client unbinds, because
            // a started service is not destroyed just because its last client leaves.
            context.startService(intent);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            ActivityMonitorController.getInstance(context).addAccelerometerListener(this.listener);
            disconnectRequested = false;
        }
    }

    public boolean isConnected() {
        return stepCountService != null;
    }

    public void disconnect() {
        disconnectRequested = true;
        // connect added the listener before the bind completes, so it is removed even while the
        // bind is pending.
        ActivityMonitorController.getInstance(context).removeAccelerometerListener(listener);
        if (stepCountService != null) {
            try {
                stepCountService.removeStepCountListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            unbindService();
        }
    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException; it is only logged,
     * and the finally block clears the binder either way, so isConnected reports false afterwards.
     */
    private void unbindService() {
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            DebugUtils.debugLog("TrackingServiceConnection", "IllegalArgumentException: Could not unbind from service.");
        } finally {
            stepCountService = null;
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        if (disconnectRequested) {
            unbindService();
        } else {
            stepCountService = IStepCountService.Stub.asInterface(service);
            // The callback is registered with the remote service only when a listener was
            // supplied.
            if (listener != null) {
                try {
                    stepCountService.addStepCountListener(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        stepCountService = null;
    }

    /**
     * Picks one of two action strings depending on SyncUtils.isNoomWalkInstalled, then adds the
     * remote-connection extra that makes StepCountService.onBind return its remote stub. The
     * return value of ServiceCompatUtils.makeIntentExplicit is ignored, so it must change the
     * intent in place.
     */
    public Intent getStepCountServiceIntent(Context context) {
        Intent result;

        String action;
        if (SyncUtils.isNoomWalkInstalled(context)) {
            action = "com.solveren.walk.StepCountService";
        } else {
            action = "com.solveren.StepCountService";
        }

        result = new Intent(action);
        result.putExtra(StepCountService.IS_REMOTE_CONNECTION_EXTRA, true);
        ServiceCompatUtils.makeIntentExplicit(context, result);
        return result;
    }
}
