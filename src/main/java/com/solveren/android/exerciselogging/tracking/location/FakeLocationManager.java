/*
 * Replays a recorded track as fake location updates on a background timer. The constructor loads
 * points from an app asset through FakeTrackData and, if any were loaded, schedules
 * SendFakeGPSTask at the given period. Each tick takes the next point, stamps it with the current
 * time and hands it to the registered listener, unless the point marks an outage or too little
 * time has passed since the last delivery. requestLocationUpdates and removeUpdates set and clear
 * that listener under a lock shared with the timer thread, and releaseResources stops the timer.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import com.solveren.android.manager.shared.NoomManagerSettings;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class FakeLocationManager implements LocationSource
{
    private Timer sendFakeGPSTimer;
    private LocationListener locationListener = null;
    private ReentrantLock mutex = new ReentrantLock();
    private int minTimeBetweenUpdates;
    private Date lastTime;
    private boolean isGpsProvider;
    private boolean isGpsAvailable;
    private int numberRemaining = 0;
    private Random generator = null;
    private float currentAccuracy;
    private FakeTrackData fakeTrackData;

    /**
     * FakeLocationManager constructor
     */
    public FakeLocationManager(Context appContext, boolean isGpsProvider, int periodInMillis)
    {
        // The Timer runs its task on its own thread, which is why the listener and the timing
        // fields are guarded by mutex.
        this.sendFakeGPSTimer = new Timer();
        // The first delivery can happen only once more than minTimeBetweenUpdates has passed since
        // construction.
        this.lastTime = new Date();
        this.isGpsAvailable = true;
        // This 1000 ms gap applies until requestLocationUpdates replaces it.
        this.minTimeBetweenUpdates = 1000;
        this.isGpsProvider = isGpsProvider;
        // The provider flag lets the parsed points carry the GPS or the network provider string.
        this.fakeTrackData = new FakeTrackData(this.isGpsProvider);

        Context managerContext = NoomManagerSettings.createManagerContext(appContext);
        // Read errors are only printed, so the point list may be empty after this call.
        this.fakeTrackData.readDataFromAssets(managerContext, "CentralParkIntermittentGps.csv");

        // With delay 0 the first tick runs at once, then every periodInMillis. Skipping the
        // schedule when there are no points keeps run from indexing into an empty list.
        if (fakeTrackData.getPoints().size() > 0)
            sendFakeGPSTimer.schedule(new SendFakeGPSTask(), 0, periodInMillis);
    }

    /**
     * Called when client requests location updates from the source
     */
    @Override
    public void requestLocationUpdates(String locationProvider,
                                       long timeBetweenLocationUpdates,
                                       float minDistance,
                                       LocationListener listener)
    {
        // Taking the lock means a tick never sees the new listener together with the old gap.
        mutex.lock();

        // Only one request at a time
        assert(locationListener == null);

        minTimeBetweenUpdates = (int) timeBetweenLocationUpdates;
        this.locationListener = listener;

        mutex.unlock();
    }

    /**
     * Called when client stops listening to location sourced.
     */
    @Override
    public void removeUpdates(LocationListener listener)
    {
        mutex.lock();
        assert(locationListener != null);
        // Clearing the listener stops deliveries, but the timer keeps cycling through points until
        // releaseResources is called.
        locationListener = null;
        mutex.unlock();
    }

    /**
     * Called when client wishes to release all resources.
     */
    @Override
    public void releaseResources()
    {
        // After Timer.cancel this Timer cannot schedule again, so this manager cannot be
        // restarted.
        this.sendFakeGPSTimer.cancel();
    }

    /**
     * Always reports the given location provider as supported.
     */
    @Override
    public boolean isProviderSupported(String provider)
    {
        return true;
    }

    /**
     * Send fake location updates
     *
     */
    public class SendFakeGPSTask extends TimerTask
    {
        /**
         * Index of the next point to replay. It wraps to 0 after the last point.
         */
        private int counter = 0;
        Location location;

        SendFakeGPSTask() {
            location = new Location(CompactLocation.getAndroidProviderString(isGpsProvider));
        }

        /**
         * Send location update if location source is valid.
         */
        @Override
        public void run() {
            Date currentDate = new Date();
            // Copying the stored point keeps the time and speed changes below from altering the
            // track itself.
            Location currentLocation = new Location(fakeTrackData.getPoints().get(counter++));
            // The recorded timestamp is replaced with wall-clock time.
            currentLocation.setTime(currentDate.getTime());
            currentLocation.setSpeed(1.233f);
            // A (0,0) point marks an outage: nothing is delivered and only a change of
            // availability is logged.
            if( isGpsOutagePoint(currentLocation) )
            {
                if( isGpsAvailable )
                    DebugUtils.debugLog("FakeLocationSender", "GPS became unavailable");
                isGpsAvailable = false;
            }
            else
            {
                if( !isGpsAvailable )
                    DebugUtils.debugLog("FakeLocationSender", "GPS became available");
                isGpsAvailable = true;
                // The lock is held across the listener call, so removeUpdates waits until a
                // delivery in progress finishes. For example, with a 500 ms period and a 1000 ms
                // gap, roughly every third tick delivers.
                mutex.lock();
                if (locationListener != null && currentDate.getTime() - lastTime.getTime() > minTimeBetweenUpdates)
                {
                    locationListener.onLocationChanged(currentLocation);
                    lastTime = currentDate;
                }
                mutex.unlock();
            }

            // Resetting here replays the track endlessly.
            if( counter >= fakeTrackData.getPoints().size() )
                counter = 0;
        }

        private boolean isGpsOutagePoint(Location location)
        {
            // Only an exact 0.0 latitude and longitude count as an outage.
            return location.getLatitude() == 0 && location.getLongitude() == 0;
        }

        /**
         * Generate a random number of same GPS accuracy
         */
        private int getRemainingTimesOfSameAccuracy()
        {
            // Result lies in 1..40.
            return FakeLocationManager.this.generator.nextInt(40) + 1;
        }

        /**
         * Generate a float random value
         */
        private float getRandomAccuracyFromLevel(int level)
        {
            float levelAccuracy = LocationUtils.ACCURRACY_LEVEL[level];
            float nextLevelAccuracy = LocationUtils.ACCURRACY_LEVEL[level + 1];

            // nextInt needs a positive bound, so the level at index level must exceed the next one
            // by at least 1. The result lies between nextLevelAccuracy and levelAccuracy.
            return FakeLocationManager.this.generator.nextInt((int) Math.floor(levelAccuracy - nextLevelAccuracy)) + nextLevelAccuracy;
        }

        /**
         * Generate a random number to present one of the GPS level
         */
        private int getRandomLevel()
        {
            // The index lies in 0..length-2, so level + 1 in getRandomAccuracyFromLevel stays
            // inside the array.
            return FakeLocationManager.this.generator.nextInt(LocationUtils.ACCURRACY_LEVEL.length - 1);
        }
    }
}
