package com.solveren.android.exerciselogging.tracking.location;

import android.os.SystemClock;

import com.lorbebex.common.android.utils.DebugUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Singleton that keeps track of when GPS started warming-up.
 * <p>
 * Usage:
 * <ol>
 *     <li> Every time preparation starts, call {@link #onStart}
 *     <li> Every time preparation stops, call {@link #onStop}
 * </ol>
 */
public class GpsPrepareTime {
    /**
     * Single shared instance. All state changes are synchronized on it.
     */
    public static GpsPrepareTime INSTANCE = new GpsPrepareTime();


    private static final String LOG_TAG = "GpsPrepareTime";
    private Long prepareStartUptimeMillis = null;
    /** A weak set of active GpsPreparer instances */
    private Map<GpsPreparer, Void> preparers = new WeakHashMap<GpsPreparer, Void>();

    private GpsPrepareTime() {}

    /**
     * Mark the start of a round of GPS preparation.
     */
    public synchronized void onStart(GpsPreparer preparer) {
        // Clears a start time left over from preparers that were all collected, so a new round
        // does not inherit it.
        resetIfEmpty();
        preparers.put(preparer, null);
        // Only the first preparer of a round sets the start time. Later ones join the existing
        // round.
        if (prepareStartUptimeMillis == null) {
            this.prepareStartUptimeMillis = SystemClock.uptimeMillis();
        }
    }

    /**
     * Stop tracking the given GPS preparation instance.
     */
    public synchronized void onStop(GpsPreparer prepareInstance) {
        preparers.remove(prepareInstance);
        resetIfEmpty();
    }

    /**
     * Reset if no more active prepareInstances.
     */
    private synchronized void resetIfEmpty() {
        if (preparers.isEmpty()) {
            prepareStartUptimeMillis = null;
        }
    }

    public synchronized long getPrepareStartUptimeMillis() {
        // Purges before reading so that a round whose preparers are all gone reports no start.
        resetIfEmpty();
        final long result;
        if (prepareStartUptimeMillis == null) {
            // Currently not in a round of GPS preparation. Return current time.
            DebugUtils.debugLog(LOG_TAG, "getPrepareStartUptimeMillis():" +
                    " nothing preparing, returning current uptime.");
            // Returns the current uptime when idle, so an elapsed time computed from it is about
            // 0.
            result = SystemClock.uptimeMillis();
        } else {
            DebugUtils.debugLog(LOG_TAG, "getPrepareStartUptimeMillis()" +
                    ": returning " + prepareStartUptimeMillis);
            result = prepareStartUptimeMillis;
        }
        return result;
    }
}
