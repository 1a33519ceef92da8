/*
 * Keeps a set of listeners for changes to a running exercise and fans each event out to them. The
 * trigger methods call every registered listener in turn with the same Exercise.
 */
package com.solveren.android.exerciselogging.exercise;

import java.util.EventListener;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OnTrackChangedListenerList {

    /**
     * A concurrent queue lets threads add or remove listeners while a trigger loop is running
     * without a ConcurrentModificationException. The loop sees a weakly consistent view, so a
     * listener added mid-loop may or may not be called for that event.
     */
    protected ConcurrentLinkedQueue<OnTrackChangedListener> listeners;

    public OnTrackChangedListenerList() {
        listeners = new ConcurrentLinkedQueue<OnTrackChangedListener>();
    }

    public boolean contains(OnTrackChangedListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Does not check for duplicates: adding a listener twice makes it receive each event twice,
     * and a single remove takes out only one copy. Call contains first to avoid this.
     */
    public void add(OnTrackChangedListener listener) {
        listeners.add(listener);
    }

    public void remove(OnTrackChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the caller's thread in insertion order. An exception thrown by one listener
     * stops the loop, so later listeners miss that event.
     */
    public void triggerOnTrackHasNewPoints(Exercise exercise) {
        for (OnTrackChangedListener listener: listeners) {
            listener.onTrackHasNewPoints(exercise);
        }
    }
    
    public void triggerOnTrackIntervalStarted(Exercise exercise) {
        for (OnTrackChangedListener listener: listeners) {
            listener.onTrackIntervalStarted(exercise);
        }
    }
    
    public void triggerOnTrackIntervalEnded(Exercise exercise) {
        for (OnTrackChangedListener listener: listeners) {
            listener.onTrackIntervalEnded(exercise);
        }
    }
    
    public static interface OnTrackChangedListener extends EventListener {
        public void onTrackHasNewPoints(Exercise exercise);
        public void onTrackIntervalStarted(Exercise exercise);
        public void onTrackIntervalEnded(Exercise exercise);
    }
}
