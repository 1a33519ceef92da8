package com.solveren.android.exerciselogging.stats;

import android.util.Log;

import com.lorbebex.common.android.utils.DebugUtils;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * An object that can be passed a number of DurationAndDistance objects,
 * and return properties of the track represented by those points that
 * are calculated by time and distance. This can be calculated through
 * the GPS, the Pedometer, or any combination of the two.
 *
 * Measures the following SPEED properties:
 * <li> Current speed.
 * <li> Max and Min speed.
 * <li> Average speed.
 */
public class SpeedCalculator {

    // Internal representation of time and distance points used in this calculator.
    public static class DurationAndDistance {
        /**
         * Both values are running totals from the start: duration in milliseconds of exercise
         * time, distance in meters.
         */
        public long duration;
        public double distance;

        public DurationAndDistance(long duration, double distance) {
            this.duration = duration;
            this.distance = distance;
        }
    }

    // Maintains a queue of track points used to calculate current speed.
    private LinkedList<DurationAndDistance> circularQueue = null;
    /**
     * No current speed is given until the queued points span at least 10 seconds.
     */
    protected static int MINIMUM_DATA_INTERVAL = 10 * 1000;         // minimum measurement window maintained
    private double curSpeed = Double.NaN;                           // The current speed in KPH.

    // Keeps track of the max and min speeds.
    private double maxSpeed = Double.NaN;
    private double minSpeed = Double.NaN;


    /**
     * Initialize a SpeedCalculator object.
     */
    public SpeedCalculator() {
        // The average calculator is created here and replaced on reset.
        circularQueue = new LinkedList<DurationAndDistance>();
        averageSpeedCalculator = new AverageSpeedCalculator();
    }

    /**
     * @param durationAndDistance DurationAndDistance to added to list, updates the various speed
     * calculations if necessary
     */
    public void addLocation(DurationAndDistance durationAndDistance) {

        if (DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED.value()) {
            DebugUtils.debugVLog(Log.INFO, "SpeedCalculator",
                    "addLocation: dur: " + durationAndDistance.duration + ", dist: " + durationAndDistance.distance);
        }

        // The average uses only the latest totals, so pruning the queue or resetCurrentSpeed does
        // not affect it.
        averageSpeedCalculator.updatedDurationAndDistance(durationAndDistance);

        // Add the new track-point to the end of the queue
        circularQueue.add(durationAndDistance);

        // Pruning must follow the add, because it measures ages against the newest point already
        // in the queue.
        removeOldItemsFromQueue(durationAndDistance);

        // Calculate the current speed based on the last added item.
        curSpeed = calculateCurrentSpeed(durationAndDistance);

        // If the current speed is not NaN, update minimum and maximum speeds.
        if (!Double.isNaN(curSpeed)) {
            // Min and max change only when there is a current speed; both stay NaN until the first
            // one.
            if (Double.isNaN(minSpeed) || minSpeed > curSpeed) {
                minSpeed = curSpeed;
            }
            if (Double.isNaN(maxSpeed) || maxSpeed < curSpeed) {
                maxSpeed = curSpeed;
            }
        }
    }

    private static int MAXIMUM_DATA_INTERVAL = 30 * 1000;  // maximum measurement window maintained

    private double calculateCurrentSpeed(DurationAndDistance newestPoint) {
        double curSpeed = Double.NaN;

        /*
         * The speed is calculated over a window of up to MAXIMUM_DATA_INTERVAL ending at the newestPoint:
         * the distance of the sub-interval from oldestPointInInterval to newestPoint, plus the distance
         * interpolated between pointBeforeInterval and oldestPointInInterval for the rest of the window.
         */

        // We don't calculate any speed if we don't have at least 2 points of data.
        if (circularQueue.size() >= 2) {

            // Check if we can provide the minimum amount of data needed.
            DurationAndDistance pointBeforeInterval = circularQueue.get(0);

            // After pruning, the head is the last point at or before the start of the 30-second
            // window, or the oldest point if less data exists.
            long totalAvailableDataTimespan = newestPoint.duration - pointBeforeInterval.duration;

            if (totalAvailableDataTimespan >= MINIMUM_DATA_INTERVAL) {
                // The start of the data subInterval we use to calculate speed.
                DurationAndDistance oldestPointInInterval = circularQueue.get(1);

                // The length of the time subInterval we are going to use for our speed calculations: either the maximum (30 seconds), or
                // if we don't have that much data yet - less than that.
                int desiredIntervalInMillisecs = Math.min((int) totalAvailableDataTimespan, MAXIMUM_DATA_INTERVAL);

                // With less than 30 s of data, the interpolated part is the whole first segment,
                // so the speed is total distance over the whole span.
                double intervalDistance = getSubIntervalDistance(newestPoint, oldestPointInInterval)
                        + getInterpolatedDistance(newestPoint, pointBeforeInterval, oldestPointInInterval,
                                                     desiredIntervalInMillisecs);
                curSpeed = getSpeedInKmPerHour(intervalDistance, desiredIntervalInMillisecs);
            }
        }
        return curSpeed;
    }

    private double getInterpolatedDistance(DurationAndDistance newestPoint, DurationAndDistance pointBeforeInterval,
                                              DurationAndDistance oldestPointInInterval, int desiredIntervalInMillisecs) {
        // How far have we gone from the previous point to the oldestPointInInterval?
        double distanceFromPreviousPoint = oldestPointInInterval.distance - pointBeforeInterval.distance;
        // How long did it take to get from the previous point to the oldestPointInInterval?
        long timeFromLastPoint = oldestPointInInterval.duration - pointBeforeInterval.duration;
        // How long have we walked since the oldestPointInInterval
        long subintervalDuration = newestPoint.duration - oldestPointInInterval.duration;

        // The part of the desired interval not covered by the sub-interval.
        // NOTE: we assume a steady speed between the previous point and the oldestPointInInterval.
        long requiredTime = desiredIntervalInMillisecs - subintervalDuration;

        return getDistanceWithLinearSpeed(distanceFromPreviousPoint, timeFromLastPoint, requiredTime);
    }

    private double getSubIntervalDistance(DurationAndDistance newestPoint, DurationAndDistance oldestPointInInterval) {
        // How much distance have we measured during the subInterval we are going to use
        return newestPoint.distance - oldestPointInInterval.distance;
    }

    /**
     * Gets distance traveled, given distance and time traveled.
     *
     * @param totalSegmentDistance The total segment distance that has traveled already.
     * @param totalSegmentTime the total time of the segment
     * @param requestedTime the time the distance is requested for
     * @return the distance traveled in the requested time at the segment's speed
     */
    private double getDistanceWithLinearSpeed(
            double totalSegmentDistance,
            long totalSegmentTime,
            long requestedTime) {
        // Two points with equal durations make totalSegmentTime zero. This double division then
        // gives infinity or NaN rather than throwing.
        return (requestedTime * totalSegmentDistance)/ totalSegmentTime;
    }

    /**
     * Converts speed in meters and milliseconds to kilometers per hour.
     *
     * @param distanceInMeters The distance, in meters
     * @param timeInMilliseconds The time duration, in milliseconds
     * @return The speed in kilometers per hour
     */
    private double getSpeedInKmPerHour(double distanceInMeters, long timeInMilliseconds) {
        // Meters per millisecond times 3600 gives km/h. For example, 100 m in 30000 ms is 12 km/h.
        return (3600.0 * distanceInMeters / timeInMilliseconds);
    }

    // Cleans the queue of track positions by removing old items that are mot relevant for analysis.
    // NOTE: assumes that the new item WAS ALREADY ADDED to the queue's tail.
    private void removeOldItemsFromQueue(DurationAndDistance latestDurationAndTime) {
        // An iterator for removing items that are no-longer needed from the beginning.
        ListIterator<DurationAndDistance> iterator = circularQueue.listIterator();

        // With only one point, there is nothing to prune.
        if (circularQueue.size() == 1) {
            // We only have the newest point in our circular buffer, no point really going over it.
            return;
        }

        // Remove items and move on to the next, until the end of the loop - or - the current item's
        // age determines we still need it.
        while (iterator.hasNext()) {
            // "Bring" the first element to us
            iterator.next();
            // See what we have next in the queue
            DurationAndDistance nextDurationAndTime = getNextLocation(circularQueue, iterator);
            // The loop always breaks before reaching the tail, because the newest point's own age
            // is 0. So a successor exists on every pass.
            assert nextDurationAndTime != null;

            // The head is dropped only when its successor is already 30 s old. This keeps exactly
            // one point older than the window for interpolation.
            long nextDurationAndTimeInformationAge = latestDurationAndTime.duration - nextDurationAndTime.duration;

            if (nextDurationAndTimeInformationAge < MAXIMUM_DATA_INTERVAL) {
                // We don't need to go over older items.
                break;
            }
            // The following item is already older than the maximum interval, so the current one is no longer needed.
            iterator.remove();
        }
    }

    /**
     * @param circularQueue The queue being iterated
     * @param iterator The caller's iterator over the queue
     * @return Returns the next element in the queue, or null if there is none.
     */
    private DurationAndDistance getNextLocation(LinkedList<DurationAndDistance> circularQueue, ListIterator<DurationAndDistance> iterator) {
        // Create a new iterator, so we do not manipulate the caller's iterator.
        ListIterator<DurationAndDistance> nextIterator = circularQueue.listIterator(iterator.nextIndex());
        // A fresh iterator is used so the caller's iterator stays valid for its remove call.
        if (nextIterator.hasNext()) {
            return nextIterator.next();
        } else {
            return null;
        }
    }

    public double getMinSpeed () {
        return minSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    // Average speed over the whole exercise, from the latest duration and distance.
    private static class AverageSpeedCalculator {
        private DurationAndDistance latestDurationAndDistance = null;

        AverageSpeedCalculator() {
        }

        public void updatedDurationAndDistance(DurationAndDistance durationAndDistance) {
            this.latestDurationAndDistance = durationAndDistance;
        }

        public double getAverageSpeed() {

            double result = Double.NaN;
            if (latestDurationAndDistance != null) {
                if (latestDurationAndDistance.duration != 0) {
                    // Average speed in km/h is total distance over total duration. It is NaN with
                    // no points or a zero duration.
                    result = ((3600.0 * latestDurationAndDistance.distance) / latestDurationAndDistance.duration);
                }
            }
            return result;
        }
    }

    private AverageSpeedCalculator averageSpeedCalculator = null;


    public double getAvgSpeed() {
        return averageSpeedCalculator.getAverageSpeed();
    }

    public double getSpeed() {
        return curSpeed;
    }

    /**
     * reset the current speed back to not a number, useful for cases where location provider is disabled/enabled
     */
    public void resetCurrentSpeed() {
        DebugUtils.debugLog("SpeedCalculator", "resetCurrentSpeed");
        // Only the window is cleared; min, max and average are kept. A current speed returns only
        // once new data spans 10 seconds again.
        circularQueue.clear();
        curSpeed = Double.NaN;
    }

    /**
     * Completely reset the SpeedCalculator
     */
    public void reset() {
        DebugUtils.debugLog("SpeedCalculator", "reset");
        resetCurrentSpeed();
        maxSpeed = Double.NaN;
        minSpeed = Double.NaN;
        // A full reset also discards the average by replacing its calculator.
        averageSpeedCalculator = new AverageSpeedCalculator();
    }
}
