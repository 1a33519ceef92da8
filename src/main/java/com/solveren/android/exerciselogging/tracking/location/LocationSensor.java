/*
 * Turns a provider's location callbacks into two listener streams: every received fix, and changes
 * in availability. onLocationChanged stamps each fix with the current wall-clock time and queues
 * it, and UpdateTask, run by a 100 ms timer, drains the queue, passes each fix to every
 * OnLocationReceivedListener, and keeps the latest accurate one as currentLocation. After
 * draining, the task reports availability, which means the last accurate fix is no older than the
 * unavailability threshold, and restarts the provider when no fix has arrived for the stuck
 * threshold. Adding or removing a listener calls automaticStartStop, so updates run while at least
 * one listener of either kind is registered and stop when none remain.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.UiTimer;

import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LocationSensor implements LocationListener {

    private static final String LOG_TAG = "LocationSensor";


    /**
     * Concurrent so the provider callback can add fixes while the timer task drains them.
     */
    private ConcurrentLinkedQueue<CompactLocation> locationQueue = new ConcurrentLinkedQueue<CompactLocation>();
    private UpdateTask updateTask;

    /**
     * Concurrent queues let listeners be added or removed while they are being iterated, without
     * ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<OnAvailabilityChangedWithStateListener> onAvailabilityChangedListeners;
    private ConcurrentLinkedQueue<OnLocationReceivedListener> onLocationReceivedListeners;

    /**
     * Wraps a listener so it is told only about changes: the first call is always forwarded, and
     * after that only calls where availability flips; a change in quality alone is not forwarded.
     */
    private static class OnAvailabilityChangedWithStateListener implements OnAvailabilityChangedListener {
        public boolean neverTriggered = true;
        private boolean gpsWasAvailable = false;
        public OnAvailabilityChangedListener listener;

        OnAvailabilityChangedWithStateListener(OnAvailabilityChangedListener listener) {
            this.listener = listener;
        }


        /**
         * Equality is the identity of the wrapped listener, so contains() and remove() work with a
         * freshly made wrapper around the same listener.
         */
        @Override
        public boolean equals(Object obj) {
            boolean equal;
            if(this == obj){
                equal = true;
            } else if(!(obj instanceof OnAvailabilityChangedWithStateListener)) {
                equal = false;
            } else {
                OnAvailabilityChangedWithStateListener that = (OnAvailabilityChangedWithStateListener) obj;
                equal = this.listener == that.listener;
            }
            return equal;
        }

        @Override
        public void onAvailabilityChanged(boolean isGpsProvider, float quality, boolean isAvailable) {
            if(neverTriggered || gpsWasAvailable != isAvailable) {
                gpsWasAvailable = isAvailable;
                neverTriggered = false;
                listener.onAvailabilityChanged(isGpsProvider, quality, isAvailable);
            }
        }

    }

    public interface OnLocationReceivedListener extends EventListener {
        void onLocationReceived(CompactLocation location);
    } // interface OnLocationReceivedListener

    public interface OnAvailabilityChangedListener extends EventListener {
        public void onAvailabilityChanged(boolean isGpsProvider, float quality, boolean isAvailable);
    }

    private class UpdateTask implements Runnable {

        private LocationSensor locationSensor = null;
        private CompactLocation currentLocation;

        UpdateTask(LocationSensor locationSensor){
            // Placeholder fix, so isGpsAvailable has a time to compare against before any real fix
            // arrives.
            currentLocation = new CompactLocation(true, 0, 0, 0, 0, 100000);
            this.locationSensor = locationSensor;
        }


        public void run(){

            // Every queued fix reaches the receive listeners, accurate or not; only fixes that
            // pass the accuracy check replace currentLocation and so count toward availability.
            while(!locationQueue.isEmpty()) {
                CompactLocation nextLocation = locationQueue.remove();
                DebugUtils.assertTrue(nextLocation.isGpsProvider() == isGpsProvider);
                Iterator<OnLocationReceivedListener> location_iterator = onLocationReceivedListeners.iterator();

                while(location_iterator.hasNext()) {
                    location_iterator.next().onLocationReceived(nextLocation);
                }

                boolean isLocationAccuracySufficient = LocationUtils.isLocationAccuracySufficient(nextLocation);
                if(isLocationAccuracySufficient) {
                    currentLocation = nextLocation;
                }
            }

            // Sent on every tick, but each wrapper forwards only the first report and actual
            // flips.
            boolean gpsAvailable = isGpsAvailable();
            triggerOnAvailabilityChanged(isGpsProvider, gpsAvailable ? 1f : 0f, gpsAvailable);

            // Restarts the provider request; the reset below runs after start() has set the time
            // from the prepare start, so the next restart waits one more full threshold.
            if(isGpsStuck()) {
                DebugUtils.debugLog(LOG_TAG, "Determined GPS is stuck. Stopping and starting.");
                stop();
                start();
                lastGpsActionUptimeMillis = SystemClock.uptimeMillis();
            }

        }

        /**
         * Example: with 1000 ms between updates the threshold is 5000 ms, so 5001 ms after the
         * last accurate fix availability turns false with quality 0.
         */
        public boolean isGpsAvailable() {
            long timeSinceLastGpsUpdate = (System.currentTimeMillis() - currentLocation.getTime());
            return timeSinceLastGpsUpdate <= gpsUnavailabilityTimeThreshold;
        }

        /**
         * Measured on the uptime clock from the last received fix, or from GPS preparation when no
         * fix has arrived since start.
         */
        public boolean isGpsStuck() {
            long timeSinceLastGpsAction = SystemClock.uptimeMillis() - lastGpsActionUptimeMillis;
            return timeSinceLastGpsAction > gpsStuckTimeThreshold;
        }

    }



    /**
     * Added to the requested update interval to form the unavailability threshold.
     */
    protected static final int GPS_UNAVAILABILITY_TIME_TOLERANCE = 4000;// in milli seconds

    // without any location action for this long, the updates are stopped and requested again
    protected static final int GPS_STUCK_TIME_TOLERANCE = 2 * 60 * 1000; //=2 minutes
    protected LocationSource locationSource = null;
    private UiTimer updateTimer = new UiTimer();
    private boolean isGpsProvider = true;
    protected int timeBetweenLocationUpdates = 0;
    /**
     * These initial values are replaced in the constructor and in setTimeBetweenLocationUpdates,
     * and both thresholds are always the interval plus their tolerance.
     */
    protected long gpsUnavailabilityTimeThreshold = timeBetweenLocationUpdates + GPS_UNAVAILABILITY_TIME_TOLERANCE;
    protected long gpsStuckTimeThreshold = timeBetweenLocationUpdates + GPS_STUCK_TIME_TOLERANCE;//=2 minutes
    /**
     * Uptime of the last received fix, or of the GPS preparation start after start(); isGpsStuck
     * measures from it.
     */
    protected long lastGpsActionUptimeMillis;

    public LocationSensor(LocationSource locationSource,boolean isGpsProvider, int timeBetweenUpdates) {
        this.locationSource = locationSource;
        this.isGpsProvider = isGpsProvider;
        onAvailabilityChangedListeners = new ConcurrentLinkedQueue<OnAvailabilityChangedWithStateListener>();
        onLocationReceivedListeners = new ConcurrentLinkedQueue<OnLocationReceivedListener>();
        updateTask = new UpdateTask(this);
        timeBetweenLocationUpdates = timeBetweenUpdates;

        gpsUnavailabilityTimeThreshold = timeBetweenLocationUpdates + GPS_UNAVAILABILITY_TIME_TOLERANCE;
        gpsStuckTimeThreshold = timeBetweenLocationUpdates + GPS_STUCK_TIME_TOLERANCE;//=2 minutes



    }

    @Override
    public void onLocationChanged(Location location) {
        long gpsTime = location.getTime();
        // Replacing the provider time with the receipt time puts fixes on the same wall clock
        // isGpsAvailable uses.
        location.setTime(System.currentTimeMillis());
        // Any received fix, accurate or not, counts as activity and postpones the stuck restart.
        lastGpsActionUptimeMillis = SystemClock.uptimeMillis();
        locationQueue.add(new CompactLocation(location));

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



    /**
     * Recomputes both thresholds, and while running re-requests updates so the provider uses the
     * new interval.
     */
    public void setTimeBetweenLocationUpdates(int timeBetweenLocationUpdates) {
        this.timeBetweenLocationUpdates = timeBetweenLocationUpdates;
        this.gpsUnavailabilityTimeThreshold = timeBetweenLocationUpdates + GPS_UNAVAILABILITY_TIME_TOLERANCE;
        this.gpsStuckTimeThreshold = timeBetweenLocationUpdates + GPS_STUCK_TIME_TOLERANCE;
        DebugUtils.debugLog(LOG_TAG, "setTimeBetweenLocationUpdates(): "+timeBetweenLocationUpdates);
        if(updateTimer.isScheduled()){
            locationSource.removeUpdates(LocationSensor.this);
            locationSource.requestLocationUpdates(
                    getLocationProvider(), timeBetweenLocationUpdates, 0f, this);
        }
    }

    public int getTimeBetweenLocationUpdates() {
        return timeBetweenLocationUpdates;
    }

    /**
     * Does nothing and returns false when already running, so repeated calls from
     * automaticStartStop do not register the listener twice.
     */
    protected boolean start() {
        boolean started = false;
        if (!updateTimer.isScheduled()) {
            // Starting from the GPS preparation time lets warm-up time that has already passed
            // count toward the stuck threshold.
            lastGpsActionUptimeMillis = GpsPrepareTime.INSTANCE.getPrepareStartUptimeMillis();
            updateTimer.schedule(updateTask, 0, 100);
            // Drops fixes left over from a previous run so they do not reach listeners of this
            // run.
            locationQueue.clear();

            String providerString = getLocationProvider();
            locationSource.requestLocationUpdates(providerString,timeBetweenLocationUpdates,0f,this);

            DebugUtils.debugLog("LocationSensor - startstop", providerString + " just Started");
            started = true;
        } // if
        return started;
    }

    /**
     * Returns false without side effects when not running.
     */
    private boolean stop() {
        boolean stopped = false;
        if (updateTimer.isScheduled()) {
            updateTimer.stop();

            locationSource.removeUpdates(LocationSensor.this);
            stopped = true;

            DebugUtils.debugLog("LocationSensor - startstop", getLocationProvider() + " just Stopped");
        }
        return stopped;
    }

    /**
     * Starts from the main provider name for this sensor type and follows the backup chain until a
     * supported provider is found; it may end with null when none is supported.
     */
    private String getLocationProvider(){
        String providerString = CompactLocation.getAndroidProviderString(isGpsProvider);
        while(providerString != null && (!locationSource.isProviderSupported(providerString))) {
            providerString = CompactLocation.getBackupAndroidProviderString(providerString);
        }
        return providerString;
    }

    /**
     * An empty listener set stops the sensor; any registered listener starts it, and start()
     * ignores the call when the sensor is already running.
     */
    private void automaticStartStop() {
        if(( onAvailabilityChangedListeners.size() == 0 )
                && (onLocationReceivedListeners.size() == 0)) {
            DebugUtils.debugLog("LocationSensor - startstop", getLocationProvider() + ": Stop");
            stop();
        }
        else {
            DebugUtils.debugLog("LocationSensor - startstop", getLocationProvider() + ": start");
            start();
        }
    }

    public float Quality() {
        return 0f;
    }

    public boolean isGpsEnabled() {
        return false;
    }

    // availability change listeners
    public void addOnAvailabilityChangedListener(OnAvailabilityChangedListener onAvailabilityChangedListener) {
        // The new listener is told the current availability at once, since a new wrapper always
        // forwards its first call.
        OnAvailabilityChangedWithStateListener onAvailabilityChangedWithStateListener = new OnAvailabilityChangedWithStateListener(onAvailabilityChangedListener);
        if (! onAvailabilityChangedListeners.contains(onAvailabilityChangedWithStateListener)) {
            onAvailabilityChangedListeners.add(onAvailabilityChangedWithStateListener);
            boolean gpsAvailable = updateTask.isGpsAvailable();
            onAvailabilityChangedWithStateListener.onAvailabilityChanged(isGpsProvider, gpsAvailable ? 1 : 0, gpsAvailable);
            automaticStartStop();
        }
    }

    /**
     * A new wrapper is enough for removal because equals compares only the wrapped listener.
     */
    public void removeOnAvailabilityChangedListener(OnAvailabilityChangedListener OnLocationChangedListener) {
        OnAvailabilityChangedWithStateListener onAvailabilityChangedWithStateListener = new OnAvailabilityChangedWithStateListener(OnLocationChangedListener);
        onAvailabilityChangedListeners.remove(onAvailabilityChangedWithStateListener);
        automaticStartStop();
    }

    private void triggerOnAvailabilityChanged(boolean isGpsProvider, float quality, boolean isAvailable) {
        final Iterator<OnAvailabilityChangedWithStateListener> quality_iterator;

        for(quality_iterator = onAvailabilityChangedListeners.iterator(); quality_iterator.hasNext();)
            quality_iterator.next().onAvailabilityChanged(isGpsProvider, quality, isAvailable);
    }

    // location change listener
    public void addOnLocationReceivedListener(OnLocationReceivedListener onLocationReceivedListener) {
        // A listener that is already registered is ignored, so it is never called twice per fix.
        if (! onLocationReceivedListeners.contains(onLocationReceivedListener)) {
            onLocationReceivedListeners.add(onLocationReceivedListener);
            automaticStartStop();
        }
    }

    /**
     * Removing the last listener of both kinds stops the provider updates.
     */
    public void removeOnLocationReceivedListener(OnLocationReceivedListener onLocationReceivedListener) {
        onLocationReceivedListeners.remove(onLocationReceivedListener);
        automaticStartStop();
    }
}
