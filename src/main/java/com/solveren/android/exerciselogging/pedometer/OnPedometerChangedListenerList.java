/*
 * Keeps pedometer listeners without duplicates and broadcasts start, stop and distance events to
 * each, in the order they were added. A ConcurrentLinkedQueue backs the list so that listeners can
 * be added or removed while an event is being delivered, since its iterators never throw
 * ConcurrentModificationException.
 */
package com.solveren.android.exerciselogging.pedometer;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OnPedometerChangedListenerList {
	public interface OnPedometerChangedListener {
		void onPedometerStarted();
		void onPedometerStopped();
		void onEstimatedDistanceChanged(float totalDistanceInMetersFromSteps, int totalStepsCount);
	}
	
	private ConcurrentLinkedQueue<OnPedometerChangedListener> listeners = new ConcurrentLinkedQueue<OnPedometerChangedListener>();
	
	public boolean contains(OnPedometerChangedListener listener) {
    	return listeners.contains(listener);
    }
    
    /**
     * Returns false and changes nothing when an equal listener is already present; Pedometer uses
     * the result to send initial values only to new listeners.
     */
    public boolean add(OnPedometerChangedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			return true;
		}
		return false;
    }
    
    public void remove(OnPedometerChangedListener listener) {
     	listeners.remove(listener);
     }
    
    public void triggerOnPedometerStarted() {
        Iterator<OnPedometerChangedListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPedometerStarted();
        }
    }
    
    public void triggerOnPedometerStopped() {
        Iterator<OnPedometerChangedListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPedometerStopped();
        }
    }
    
    /**
     * Passes running totals rather than increments, so each call carries the full distance and
     * step count so far.
     */
    public void triggerOnEstimatedDistanceChanged(float totalDistanceInMetersFromSteps, int totalStepsCount) {
            Iterator<OnPedometerChangedListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onEstimatedDistanceChanged(totalDistanceInMetersFromSteps, totalStepsCount);
            }
    }
}
