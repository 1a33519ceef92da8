// Stand-in for the Samsung Health data SDK's HealthDataStore (a device SDK, absent here). Samsung Health
// is not installed on this device, so connectService reports PLATFORM_NOT_INSTALLED to the listener on
// the main looper, and anything that needs a connected store throws IllegalStateException.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore {

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectionListener listener;
    private final Runnable reportNotInstalled = new Runnable() {
        @Override
        public void run() {
            listener.onConnectionFailed(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED));
        }
    };

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    public void connectService() {
        handler.post(reportNotInstalled);
    }

    public void disconnectService() {
        handler.removeCallbacks(reportNotInstalled);
    }

    static void checkConnected(HealthDataStore store) {
        throw new IllegalStateException("Samsung Health is not connected");
    }
}
