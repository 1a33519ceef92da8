package com.solveren.android.exerciselogging.tracking.location;

import android.util.Log;

import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Accepts or rejects GPS locations against a threshold derived from a running average of recent
 * GPS accuracy values.
 */
public class DynamicThresholdAccuracyFilter implements LocationFilter {
    private static final float ENVELOPE_PERCENT = 0.1F;
    private static final int CURRENT_SAMPLE_WEIGHT = 1;
    private static final int PAST_SAMPLES_WEIGHT = 2;
    private static final int TOTAL_SAMPLES_WEIGHT = CURRENT_SAMPLE_WEIGHT + PAST_SAMPLES_WEIGHT;

    private static final String LOG_TAG = DynamicThresholdAccuracyFilter.class.getSimpleName();

    private Float averageAccuracy;

    /**
     * Enable/disable Dynamic Accuracy filter.
     */
    public static Flag<Boolean> FLAG_IS_DYNAMIC_ACCURACY_FILTER_ENABLED = Flag.setValue(true);

    /**
     * Updates the running average of GPS accuracy and checks the given location against the
     * resulting threshold. Always accepts when the filter is disabled or the location is not
     * from GPS.
     *
     * @param location The latest location in current session.
     */
    @Override
    public boolean isLocationAccuracySufficient(CompactLocation location) {
        if (!FLAG_IS_DYNAMIC_ACCURACY_FILTER_ENABLED.value()) {
            return true;
        }

        if (!location.gpsProvider) {
            // Dynamic threshold should only be applied to GPS positions
            return true;
        }

        // The first GPS sample seeds the average and is always accepted, since there is nothing
        // yet to compare it against.
        if (averageAccuracy == null) {
            updateAverageAccuracy(location.getAccuracy());
            return true;
        }

        // Weighted moving average where the old average counts twice and the new sample once. For
        // example, an average of 10 and an accuracy of 16 give (20 + 16) / 3 = 12.
        float newAverageAccuracy = (averageAccuracy * PAST_SAMPLES_WEIGHT
                + location.getAccuracy() * CURRENT_SAMPLE_WEIGHT
                ) / (float)TOTAL_SAMPLES_WEIGHT;
        // The sample is folded into the average before the comparison, so even a rejected location
        // moves the threshold.
        float threshold = updateAverageAccuracy(newAverageAccuracy);

        if (location.getAccuracy() > threshold) {
            DebugUtils.debugVLog(Log.DEBUG, LOG_TAG,
                    "Rejecting location. input accuracy = " + location.getAccuracy() +
                            ", threshold = " + threshold);
            return false;
        } else {
            DebugUtils.debugVLog(Log.DEBUG, LOG_TAG,
                    "Accepting location. input accuracy = " + location.getAccuracy() +
                            ", threshold = " + threshold);
        }

        return true;
    }

    private float updateAverageAccuracy(float newAverageAccuracy) {
        averageAccuracy = newAverageAccuracy;
        // The threshold sits half the envelope, 5%, above the average. For example, an average of
        // 12 gives 12.6, so an accuracy of 16 is rejected.
        float threshold = averageAccuracy + averageAccuracy * ENVELOPE_PERCENT / 2.0F;
        LocationUtils.setDynamicLocationAccuracyToleranceRadius(threshold);
        return threshold;
    }
}
