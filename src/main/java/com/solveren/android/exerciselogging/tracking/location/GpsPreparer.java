package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Responsible for wake up the gps and keep it actively trying to get a gps point
 * from the time of calling start() to the time of calling stop(). delayedStop()
 * stops it after a fixed delay unless start() is called again in between.
 */
public class GpsPreparer {

    /**
     * Time delayedStop() waits before calling stop(): 15000 ms is 15 seconds.
     */
    private static final int DELAYED_STOP_TIME_IN_MS = 15000;
    private static final int DELAYED_STOP_MESSAGE_ID = 0;

    private static final String LOG_TAG = "GpsPreparer";

    private LocationManager locationManager;
    /**
     * Handler() binds to the looper of the thread that creates this object, so a delayed stop()
     * runs on that thread.
     */
    private final Handler delayedStopper = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stop();
        }
    };

    public GpsPreparer(Context appContext) {
        DebugUtils.debugLog(LOG_TAG, "GpsPreparer(Context) of " + hashCode());
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        DebugUtils.debugLog(LOG_TAG, "start() by " + hashCode());
        // A minimum time of 0 ms and distance of 0 m ask for fixes as often as the provider gives
        // them, which keeps the GPS busy.
        LocationUtils.requestLocationUpdatesIfProviderSupported(locationManager, LocationManager.GPS_PROVIDER,
                0, 0, doNothingLocationListener);
        // Cancels a pending delayedStop(), so calling start() in between keeps the GPS running.
        delayedStopper.removeMessages(DELAYED_STOP_MESSAGE_ID);
        GpsPrepareTime.INSTANCE.onStart(this);
    }

    public void stop() {
        DebugUtils.debugLog(LOG_TAG, "stop() by " + hashCode());
        locationManager.removeUpdates(doNothingLocationListener);
        // Also drops a pending delayed stop, so it cannot fire again after an explicit stop.
        delayedStopper.removeMessages(DELAYED_STOP_MESSAGE_ID);
        GpsPrepareTime.INSTANCE.onStop(this);
    }

    public void delayedStop() {
        delayedStopper.sendEmptyMessageDelayed(DELAYED_STOP_MESSAGE_ID, DELAYED_STOP_TIME_IN_MS);
    }

    /**
     * Registered only to keep the GPS searching; the locations it receives are ignored.
     */
    private final LocationListener doNothingLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // do nothing, the updates only keep the gps awake
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

}
