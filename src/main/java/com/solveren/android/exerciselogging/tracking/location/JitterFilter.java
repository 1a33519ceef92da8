/*
 * Suppresses small position jumps: for the provider kind chosen by filterGps, a fix closer than 5
 * m to the last accepted fix is rejected, and fixes of the other kind always pass. Comparison is
 * always against the last accepted fix, not the last one received, so slow drift is held back
 * until it adds up to 5 m.
 */
package com.solveren.android.exerciselogging.tracking.location;

import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.utils.DebugUtils;

public class JitterFilter implements LocationFilter {

    private static final float ENVELOPE_METERS = 5;
    private static final String LOG_TAG = JitterFilter.class.getSimpleName();

    /**
     * Static and shared by all instances; while false every fix passes and lastAcceptedLocation is
     * not updated.
     */
    public static Flag<Boolean> FLAG_IS_JITTER_FILTER_ENABLED = Flag.setValue(true);

    private CompactLocation lastAcceptedLocation;
    private boolean filterGps;

    public JitterFilter(boolean filterGps) {
        this.filterGps = filterGps;
    }

    @Override
    public boolean isLocationAccuracySufficient(CompactLocation input) {
        if(!FLAG_IS_JITTER_FILTER_ENABLED.value()){
            return true;
        } else if(input.gpsProvider != filterGps){
            return true;
        } else if(lastAcceptedLocation == null){
            // The first matching fix is always accepted and becomes the reference point.
            lastAcceptedLocation = input;
            return true;
        } else {
            // With A accepted, a fix 3 m from A is rejected and A stays the reference; a later fix
            // 6 m from A is accepted and replaces it.
            float distance = input.distanceTo(lastAcceptedLocation);
            if(distance < ENVELOPE_METERS){
                DebugUtils.debugVLog(3, LOG_TAG, "Rejecting location. distance from previous = " + distance);
                return false;
            } else {
                DebugUtils.debugVLog(3, LOG_TAG, "Accepting location. distance from previous = " + distance);
                lastAcceptedLocation = input;
                return true;
            }
        }
    }

}
