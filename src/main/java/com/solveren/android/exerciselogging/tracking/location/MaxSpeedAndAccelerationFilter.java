/*
 * Limits how fast GPS fixes may appear to move during a workout. The last two tracked fixes are
 * kept with monotonic timestamps; once two are held, a new fix's speed from the newest is compared
 * with the previous segment's speed plus maxAcceleration times the elapsed seconds, capped at
 * maxAllowedSpeed, and a fix that exceeds it is moved back toward the last point. The adjusted or
 * unchanged fix enters the buffer, so later checks build on filtered points. Non-GPS or
 * insufficiently accurate fixes, and any fix outside a workout, pass through untouched and never
 * enter the buffer.
 */
package com.solveren.android.exerciselogging.tracking.location;

import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.utils.MathUtils;
import com.solveren.android.exerciselogging.utils.MonotonicTimer;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;

public class MaxSpeedAndAccelerationFilter
{
    /**
     * Holds at most two entries: index 0 is the older fix and index 1 the newest.
     */
    private ArrayList<MonotonicTimeCompactLocation> locationBuffer = new ArrayList<MonotonicTimeCompactLocation>(MAX_BUFFER_SIZE);
    private static final int MAX_BUFFER_SIZE = 2;
    private MonotonicTimer trackingTimer;
    /**
     * Defaults are replaced by the constructor and later by setLimitsForExerciseType.
     */
    protected float maxAcceleration = 4; // m/s^2 
    protected float maxAllowedSpeed = 10; // m/s
    
    public MaxSpeedAndAccelerationFilter(float maxAcceleration, float maxAllowedSpeed)
    {
        this.maxAcceleration = maxAcceleration;
        this.maxAllowedSpeed = maxAllowedSpeed;
        DebugUtils.assertTrue(true);
    }
    
    public ArrayList<MonotonicTimeCompactLocation> getLocationBuffer()
    {
        return locationBuffer;
    }
    
    public CompactLocation filter(CompactLocation location)
    {
        // Pass-through returns the same object and leaves the buffer unchanged.
        if (!canLocationBeUsedForTracking(location) || !isWorkoutOngoing())
        {
            return location;
        }
        
        MonotonicTimeCompactLocation locationWithTimestamp = getMonotonicTimeLocation(location); 
        
        // The first two tracked fixes seed the buffer unmodified, since a speed check needs two
        // earlier points.
        if (locationBuffer.size() < MAX_BUFFER_SIZE)
        {
            writeLocationComparisonToLogAndFile(location, locationWithTimestamp);
            addToBuffer(locationWithTimestamp);
        }
        else
        {

            MonotonicTimeCompactLocation filteredLocation = getAdjustedLocation(locationWithTimestamp);
            writeLocationComparisonToLogAndFile(location, filteredLocation);
            addToBuffer(filteredLocation);
            // The caller receives the possibly moved fix, matching what was stored in the buffer.
            location = filteredLocation.location;
        }
        return location;
    }
    
    protected void writeLocationComparisonToLogAndFile(CompactLocation rawLocation, MonotonicTimeCompactLocation filteredLocation)
    {
        debugWriter.writeLocationComparisonToLogAndFile(rawLocation, filteredLocation, locationBuffer);
    }

    protected boolean isWorkoutOngoing()
    {
        return WorkoutManager.hasOngoingWorkout();
    }

    /**
     * Only GPS locations with sufficient accuracy are used for tracking.
     */
    private boolean canLocationBeUsedForTracking(CompactLocation location)
    {
        // Set for any non-GPS fix, which rejects it regardless of accuracy.
        boolean notify = (!location.isGpsProvider());
        
        /*
         * Even if location is GPS, we still check the accuracy toleranceradius
         * here so as not to penalize ourselves on low tolerance radius levels
         */
        boolean useLocation = LocationUtils.isLocationAccuracySufficient(location);
        return !notify && useLocation;
    }
    
    /**
     * Wrap an additional timestamp to the location object. This timestamp will not change
     * when the user changes their system clock, or if the application loses focus.
     */
    protected MonotonicTimeCompactLocation getMonotonicTimeLocation(CompactLocation location)
    {
        return new MonotonicTimeCompactLocation(location, getTimeStamp());
    }
    
    /**
     * The timer is created on first use and reused, so all buffered timestamps come from one timer
     * and their differences are meaningful.
     */
    private long getTimeStamp()
    {
        if (trackingTimer == null)
        {
            trackingTimer = new MonotonicTimer();
        }
        return trackingTimer.getTime();
    }
    
    /**
     * Example: the previous segment ran at 3 m/s and 2 s passed, so with maxAcceleration 4 the
     * limit is 3 + 8 = 11, capped to 8.33 for running; a new fix implying 12 m/s is then moved
     * back.
     */
    private MonotonicTimeCompactLocation getAdjustedLocation(MonotonicTimeCompactLocation locationWithTimestamp)
    {
        float prevSpeed = getSpeed(locationBuffer.get(1), locationWithTimestamp);
        float speedBeforePrevSpeed = getSpeed(locationBuffer.get(0), locationBuffer.get(1));
        // Monotonic timestamps are in milliseconds and converted to seconds here.
        float timeSincePrevLocationInSeconds = (locationWithTimestamp.monotonicTimestamp - locationBuffer.get(1).monotonicTimestamp) / 1000.0f;
        
        float maxSpeedBasedOnAcceleration = speedBeforePrevSpeed + maxAcceleration * timeSincePrevLocationInSeconds;
        
        float maxSpeed = Math.min(maxSpeedBasedOnAcceleration, maxAllowedSpeed);

        maybeOutputFilterProcessInfoToDebugLog(prevSpeed, timeSincePrevLocationInSeconds, maxSpeed);

        if (prevSpeed > maxSpeed)
        {
            locationWithTimestamp = getInterpolatedLocation(prevSpeed, maxSpeed, locationWithTimestamp);
        }
        
        return locationWithTimestamp;
    }

    protected void maybeOutputFilterProcessInfoToDebugLog(float prevSpeed, float timeSincePrevLocationInSeconds, float maxSpeed)
    {
        debugWriter.maybeOutputFilterProcessInfoToDegbugLog(timeSincePrevLocationInSeconds, prevSpeed, maxSpeed);  
    }

    /**
     * Only latitude, longitude and altitude move; provider, time, accuracy and the monotonic
     * timestamp come from the new fix unchanged.
     */
    private MonotonicTimeCompactLocation getInterpolatedLocation(float locationSpeed, float maxSpeed, MonotonicTimeCompactLocation locationWithTimestamp)
    {
        MonotonicTimeCompactLocation lastGoodPoint = locationBuffer.get(1);
        double newLat = interpolate(locationSpeed, maxSpeed, lastGoodPoint.location.latitude, locationWithTimestamp.location.latitude);
        double newLng = interpolate(locationSpeed, maxSpeed, lastGoodPoint.location.longitude, locationWithTimestamp.location.longitude);
        double newAlt = interpolate(locationSpeed, maxSpeed, lastGoodPoint.location.altitude, locationWithTimestamp.location.altitude);
        
        CompactLocation interpolatedLocation = new CompactLocation(
                locationWithTimestamp.location.isGpsProvider(), 
                locationWithTimestamp.location.time,
                newLat,
                newLng,
                newAlt,
                locationWithTimestamp.location.accuracy
                );

        MonotonicTimeCompactLocation interpolatedLocationWithTimestamp = new MonotonicTimeCompactLocation(interpolatedLocation, 
                locationWithTimestamp.monotonicTimestamp);
        
        return interpolatedLocationWithTimestamp;
    }

    private double interpolate(double speed, double finalSpeed, double firstPoint, double nextPoint)
    {
        // Passes finalSpeed with the bounds 0 and speed and the two coordinates to
        // MathUtils.linearlyInterpolate.
        double newPoint = MathUtils.linearlyInterpolate(finalSpeed, 0f, speed, firstPoint, nextPoint);
        return newPoint;
    }
    
    private float getSpeed(MonotonicTimeCompactLocation previousLoc, MonotonicTimeCompactLocation newLoc)
    {
        float distance2d = previousLoc.location.distanceTo(newLoc.location);
        // Equal timestamps make this zero, and float division then yields Infinity, or NaN for
        // zero distance.
        float timeInSeconds = (newLoc.monotonicTimestamp - previousLoc.monotonicTimestamp) / 1000f;
        float speed = distance2d / timeInSeconds;
        return speed;
    }
    
    /**
     * Adds a location to the current location buffer, evicting
     * older locations if the buffer grows too large.
     *
     */
    private void addToBuffer(MonotonicTimeCompactLocation location) 
    {
        // Dropping index 0 after adding keeps the two newest fixes in time order.
        locationBuffer.add(location);
        if (locationBuffer.size() > MAX_BUFFER_SIZE)
        {
            locationBuffer.remove(0);
        }
    }

    /**
     * Driving allows 10 m/s² acceleration and every other category 4. Speed caps are 4.16 m/s
     * (about 15 km/h) for walking and hiking, 8.33 m/s (about 30 km/h) for running and team
     * sports, 50 m/s for driving, and 28 m/s otherwise.
     */
    public void setLimitsForExerciseType(ExerciseType selectedExercise)
    {
        if(selectedExercise.getCategory().equals(ExerciseType.Category.DRIVING))
        {
            maxAcceleration = 10; 
        }
        else
        {
            maxAcceleration = 4; // m/s^2 
        }
        
        if(selectedExercise.getCategory().equals(ExerciseType.Category.WALKING)
                || selectedExercise.getCategory().equals(ExerciseType.Category.HIKING))
        {
            maxAllowedSpeed = (float)4.16;
        }
        else if(selectedExercise.getCategory().equals(ExerciseType.Category.RUNNING)
                || selectedExercise.getCategory().equals(ExerciseType.Category.TEAM_SPORTS))
        {
            maxAllowedSpeed = (float) 8.33;
        }
        else if(selectedExercise.getCategory().equals(ExerciseType.Category.DRIVING))
        {
            maxAllowedSpeed = 50; 
        }
        else
        {
            maxAllowedSpeed = 28; 
        }
    }
    
    /**
     * Pairs a fix with a timestamp from the filter's monotonic timer, which getSpeed and the
     * interval calculation use instead of the fix's own time.
     */
    static class MonotonicTimeCompactLocation
    {
        long monotonicTimestamp;
        CompactLocation location;
        
        /**
         * Wrap an additional timestamp to the location object. This timestamp will not change
         * when the user changes their system clock, or if the application loses focus.
         */
        MonotonicTimeCompactLocation(CompactLocation location, long timestamp)
        {
            this.monotonicTimestamp = timestamp;
            this.location = location;
        }
    }

    /**
     * Shared by both protected logging hooks, which subclasses can override to bypass it.
     */
    DebugAccelerationFilterWriter debugWriter = new DebugAccelerationFilterWriter();
    
}
