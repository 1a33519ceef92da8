/*
 * Tracks whether any location is available by combining GPS and network sensor reports. A single
 * inner adapter is attached to both sensors and forwards their callbacks to
 * updateProviderAvailability, which recomputes the combined flag and notifies registered listeners
 * only when that flag flips. A newly added listener immediately receives the current value, so it
 * never waits for the next change to learn the state.
 */
package com.solveren.android.exerciselogging.tracking.location;

import java.util.EventListener;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LocationStatus {

    public interface OnAvailabilityChangedListener extends EventListener {
        public void onAvailabilityChanged(boolean isAvailable);
    }

    /**
     * One instance serves both sensors; the isGps argument tells the outer class which provider's
     * flag to update.
     */
    private class AvailabilityListener implements LocationSensor.OnAvailabilityChangedListener {
        private LocationStatus locationStatus = null;
        
        public AvailabilityListener(LocationStatus locationStatus) {
            this.locationStatus = locationStatus;
        }
        
        public void onAvailabilityChanged(boolean isGps, float gpsLevel, boolean isAvailable) {
            locationStatus.updateProviderAvailability(isGps, gpsLevel, isAvailable);
        }
    }
    

    private ConcurrentLinkedQueue<OnAvailabilityChangedListener> onAvailabilityChangedListeners = new ConcurrentLinkedQueue<OnAvailabilityChangedListener>();
    private LocationSensor gpsSensor = null;
    private LocationSensor networkSensor = null;
    private AvailabilityListener availabilityListener;
    
    // Default levels for GPS false, since the user prefs have to be queried to find startup condition
    private boolean isGpsAvailable = false;
    private boolean isNetworkAvailable = false;
    
    public LocationStatus(LocationSensor gpsSensor, LocationSensor networkSensor) {
        this.gpsSensor = gpsSensor;
        this.networkSensor = networkSensor;
        availabilityListener = new AvailabilityListener(this);
    }
        
    public void addOnAvailabilityChangedListener(OnAvailabilityChangedListener listener) {
        // A listener already registered is ignored, so it is neither added twice nor sent a second
        // initial callback.
        if (!onAvailabilityChangedListeners.contains(listener)) {
            onAvailabilityChangedListeners.add(listener);
            
            gpsSensor.addOnAvailabilityChangedListener(availabilityListener);
            networkSensor.addOnAvailabilityChangedListener(availabilityListener);
            
            // Immediate callback with the current combined state, which is false until a sensor
            // has reported.
            listener.onAvailabilityChanged(isLocationAvailable());
        }
    }
    
    public void removeOnAvailabilityChangedListener(OnAvailabilityChangedListener listener) {
        // Unknown listeners are ignored, so removing one that was never added leaves the sensor
        // subscriptions untouched.
        if (onAvailabilityChangedListeners.contains(listener)) {
            gpsSensor.removeOnAvailabilityChangedListener(availabilityListener);
            networkSensor.removeOnAvailabilityChangedListener(availabilityListener);
            
            onAvailabilityChangedListeners.remove(listener);
        }
    }
    
    private void updateProviderAvailability(boolean isGps, float level, boolean isAvailable) {
        boolean wasAvailable = isLocationAvailable();
        
        // A provider counts as available only when it reports available and a level above zero;
        // for example, available with level 0 is treated as unavailable.
        boolean available = isAvailable && (level > 0);
        if (isGps) {
            isGpsAvailable = available;
        } else {
            isNetworkAvailable = available;
        }
        
        // Listeners hear only changes of the combined flag: if GPS is already available and the
        // network becomes available too, the result stays true and no callback fires.
        if (wasAvailable != isLocationAvailable()) {
            triggerOnAvailabilityChanged();
        }
    }
    
    private void triggerOnAvailabilityChanged() {
        // ConcurrentLinkedQueue iteration is weakly consistent, so listeners added or removed
        // during notification do not cause a ConcurrentModificationException.
        for (OnAvailabilityChangedListener listener : onAvailabilityChangedListeners) {
            listener.onAvailabilityChanged(isLocationAvailable());
        }
    }
    
    public boolean isLocationAvailable() {
        return isGpsAvailable || isNetworkAvailable;
    }
}
