/*
 * Abstracts provider checks and update registration so platform or fake sources can back a sensor.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.location.LocationListener;

public interface LocationSource {
    boolean isProviderSupported(String provider);
    void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener);
    void removeUpdates(LocationListener listener);
    
    void releaseResources();
}
