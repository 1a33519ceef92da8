/*
 * Decides whether a single location fix is good enough to use.
 */
package com.solveren.android.exerciselogging.tracking.location;

public interface LocationFilter {

    boolean isLocationAccuracySufficient(CompactLocation location);

}
