/*
 * Debug checks for MaxSpeedAndAccelerationFilter. It measures how far a fix lies from the last
 * buffered fix before and after filtering. It logs details and calls assertError when filtering
 * left the point more than 1 m farther away. It also logs speed-filter decisions. Only
 * writeLocationComparisonToLogAndFile is gated on LocalConfigurationFlags.DEBUG_USER, while the
 * speed logging runs whenever it is called.
 */
package com.solveren.android.exerciselogging.tracking.location;

import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.DebugLogFileWriter;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;

public class DebugAccelerationFilterWriter {

    /**
     * Uses the filter's class name as the tag so these lines group with its log output.
     */
    private static final String TAG = "MaxSpeedAndAccelerationFilter";
    private DebugLogFileWriter debugLogFileWriter;
    
    public void writeLocationComparisonToLogAndFile(CompactLocation location, MaxSpeedAndAccelerationFilter.MonotonicTimeCompactLocation filteredLocation, ArrayList<MaxSpeedAndAccelerationFilter.MonotonicTimeCompactLocation> locationBuffer) {
        if ( LocalConfigurationFlags.DEBUG_USER ) {
            float distanceBefore = 0;
            float distanceAfter  = 0;

            // The last buffered fix is the reference point. With an empty buffer both distances
            // stay 0, nothing goes to the log, and the status is ORIGINAL.
            if( locationBuffer.size() > 0 ) {
                CompactLocation lastLoc = locationBuffer.get( locationBuffer.size()-1 ).location;

                distanceBefore = lastLoc.distanceTo(location);
                distanceAfter  = lastLoc.distanceTo(filteredLocation.location);

                writeLocationComparisonToLog(location, filteredLocation, distanceBefore,
                        distanceAfter, lastLoc);
            }

            // Float.compare demands exact equality, so any change in distance, larger or smaller,
            // counts as FILTERED.
            String filterStatus = Float.compare(distanceBefore, distanceAfter) == 0 ? "ORIGINAL" : "FILTERED";
            writeLocationComparisonToFile(location, filteredLocation, distanceBefore, distanceAfter,
                    filterStatus);
        }
    }

    private void writeLocationComparisonToFile(CompactLocation originalLocation, MaxSpeedAndAccelerationFilter.MonotonicTimeCompactLocation filteredLocation, float distanceBefore, float distanceAfter,
                                               String filterStatus) {
    }

    private void writeLocationComparisonToLog(CompactLocation originalLocation, MaxSpeedAndAccelerationFilter.MonotonicTimeCompactLocation filteredLocation, float distanceBefore, float distanceAfter,
                                              CompactLocation lastLoc) {
        // Filtering may leave the point at most 1 m farther from the last fix. Before 10 and after
        // 11.5 gives 10 < 10.5 and is reported, while after 10.8 is not.
        if ( distanceBefore < distanceAfter - 1 )
        {
            DebugUtils.debugLog(TAG, "Filter error:");
            DebugUtils.debugLog(TAG, "distanceBefore:" + String.valueOf(distanceBefore));
            DebugUtils.debugLog(TAG, "distanceAfter:" + String.valueOf(distanceAfter));
            DebugUtils.debugLog(TAG, "lastLoc:");
            lastLoc.debugPrint(TAG);
            DebugUtils.debugLog(TAG, "location:");
            originalLocation.debugPrint(TAG);
            DebugUtils.debugLog(TAG, "filteredLocation:");
            filteredLocation.location.debugPrint(TAG);
            // Raised only after all three fixes have been dumped, so the details are already
            // logged when it fires.
            DebugUtils.assertError();
        }
    }

    /**
     * Same field order as CsvFakeTrackDataReader parses: latitude, longitude, altitude, accuracy.
     */
    private String getLocationString(CompactLocation location) {
        return String.valueOf(location.latitude) + "," +
        String.valueOf(location.longitude) + "," +
        String.valueOf(location.altitude)  + "," +
        String.valueOf(location.accuracy);
    }

    /**
     * The two checks are independent, so one call can log both a short time step under 0.5 s and a
     * speed above the limit.
     */
    public void maybeOutputFilterProcessInfoToDegbugLog(float timeSpentTraversingTheDistanceSeconds, float currentSpeedMetersPerSecond, float limitSpeedMetersPerSecond) {
        if ( timeSpentTraversingTheDistanceSeconds < 0.5f )
        {
            DebugUtils.debugLog("SpeedFilter", "Small Timediff: " + String.valueOf(timeSpentTraversingTheDistanceSeconds) );
        }

        if ( currentSpeedMetersPerSecond > limitSpeedMetersPerSecond )
        {
            DebugUtils.debugLog("SpeedFilter", "Filtering!: " +
                    "Timediff: " + String.valueOf(timeSpentTraversingTheDistanceSeconds) + " currentSpeed: " + String.valueOf(currentSpeedMetersPerSecond));
        }
    }
}
