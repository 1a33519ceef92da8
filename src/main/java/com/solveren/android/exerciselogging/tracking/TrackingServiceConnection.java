/*
 * Manages one client binding to TrackingService and reports connect, planned disconnect and
 * unexpected loss to a listener. The disconnectRequested flag covers a disconnect issued while a
 * bind is still pending: the later onServiceConnected callback unbinds at once instead of handing
 * out the service.
 */
package com.solveren.android.exerciselogging.tracking;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorbebex.common.android.utils.DebugUtils;

public class TrackingServiceConnection implements ServiceConnection {

    private TrackingService trackingService = null;
    private OnTrackingServiceConnectionListener listener = null;
    private Context context = null;
    private boolean disconnectRequested = false;

    
    public TrackingServiceConnection(Context context, OnTrackingServiceConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * If no service is connected yet, only the flag is set, and the pending bind is undone in
     * onServiceConnected.
     */
    public void disconnect() {
        disconnectRequested = true;
        if (trackingService != null) {
            listener.onTrackingServiceAboutToDisconnect(trackingService);
            unbindService();
        }
    }
    
    private void unbindService() {
        // Context.unbindService throws IllegalArgumentException when this connection is not
        // registered; the reference is cleared in finally either way.
        try {
            context.unbindService(this);
        } catch (java.lang.IllegalArgumentException e) {
            e.printStackTrace();
            DebugUtils.debugLog("TrackingServiceConnection", "IllegalArgumentException: Could not unbind from service.");
        } finally {
            trackingService = null;
        }
    }

    public void connect() {
        disconnectRequested = false;
        if (trackingService == null) {
            TrackingService.bind(context, this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (disconnectRequested) {
            unbindService();
        } else {
            trackingService = ((TrackingService.TrackingServiceBinder) service).getService();
            listener.onTrackingServiceConnected(trackingService);
        }
    }

    /**
     * The system calls this when the service's process is lost, not after unbindService, so it is
     * treated as an error.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        listener.onTrackingServiceUnexpectedlyDisconnected();
        trackingService = null;
        DebugUtils.assertError();
    }

    public interface OnTrackingServiceConnectionListener {
        public void onTrackingServiceAboutToDisconnect(TrackingService trackingService);
        public void onTrackingServiceConnected(TrackingService trackingService);
        public void onTrackingServiceUnexpectedlyDisconnected();
    }

}
