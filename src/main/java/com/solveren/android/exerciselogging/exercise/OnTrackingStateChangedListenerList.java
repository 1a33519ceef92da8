/*
 * Keeps listeners for the lifecycle of an exercise (started, paused, resumed, finished) and
 * delivers each transition to all of them. It has the same add, remove and contains semantics as
 * the track-change listener list, so the two lists can be managed the same way.
 */
package com.solveren.android.exerciselogging.exercise;

import java.util.concurrent.ConcurrentLinkedQueue;

public class OnTrackingStateChangedListenerList {

    /**
     * The concurrent queue lets a listener unregister itself from inside a callback, or another
     * thread change registrations while a trigger is iterating, without breaking the loop.
     */
    protected ConcurrentLinkedQueue<OnTrackingStateChangedListener> listeners;

    public OnTrackingStateChangedListenerList() {
        listeners = new ConcurrentLinkedQueue<OnTrackingStateChangedListener>();
    }

    public boolean contains(OnTrackingStateChangedListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Duplicates are kept, so the same listener added twice is notified twice per event. Use
     * contains to guard against this.
     */
    public void add(OnTrackingStateChangedListener listener) {
        listeners.add(listener);
    }

    public void remove(OnTrackingStateChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each trigger walks the queue in insertion order on the calling thread. A listener that
     * throws ends delivery for the listeners after it.
     */
    public void triggerOnExerciseStarted(Exercise exercise) {
        for (OnTrackingStateChangedListener listener: listeners) {
            listener.onExerciseStarted(exercise);
        }
    }
    public void triggerOnExercisePaused(Exercise exercise) {
        for (OnTrackingStateChangedListener listener: listeners) {
            listener.onExercisePaused(exercise);
        }
    }
    public void triggerOnExerciseResumed(Exercise exercise) {
        for (OnTrackingStateChangedListener listener: listeners) {
            listener.onExerciseResumed(exercise);
        }
    }
    public void triggerOnExerciseFinished(Exercise exercise) {
        for (OnTrackingStateChangedListener listener: listeners) {
            listener.onExerciseFinished(exercise);
        }
    }

    public static interface OnTrackingStateChangedListener {
        public void onExerciseStarted(Exercise exercise);
        public void onExercisePaused(Exercise exercise);
        public void onExerciseResumed(Exercise exercise);
        public void onExerciseFinished(Exercise exercise);

    }
}
