/*
 * Broadcasts prepare-complete, play-complete and error events for a media entry to every
 * registered listener, in registration order.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaEntryStateNotifier {
	/**
	 * A concurrent queue lets a listener add or remove listeners during a broadcast without
	 * ConcurrentModificationException, since its iterators are weakly consistent.
	 */
	protected ConcurrentLinkedQueue<OnMediaEntryStateChangedListener> listeners = new ConcurrentLinkedQueue<OnMediaEntryStateChangedListener>();
	
	public void addOnMediaEntryStateChangedListener(OnMediaEntryStateChangedListener listener) {
        // Keeps each listener once, so a repeated add does not double its callbacks.
        if (!listeners.contains(listener)) {
        	listeners.add(listener);
        }
    }

    public void removeOnMediaEntryStateChangedListener(OnMediaEntryStateChangedListener listener) {
        listeners.remove(listener);
    }

	public void triggerPrepareComplete(MediaEntry entry) {
		Iterator<OnMediaEntryStateChangedListener> it = listeners.iterator();
		while (it.hasNext()) {
			OnMediaEntryStateChangedListener next = it.next();
			next.onPrepared(entry);
		}
	}
	
	public void triggerPlayComplete(MediaEntry entry) {
		Iterator<OnMediaEntryStateChangedListener> it = listeners.iterator();
		while (it.hasNext()) {
			OnMediaEntryStateChangedListener next = it.next();
			next.onComplete(entry);
		}		
	}
	
	public void triggerError(MediaEntry entry, OnMediaEntryStateChangedListener.ErrorDetails details) {
		Iterator<OnMediaEntryStateChangedListener> it = listeners.iterator();
		while (it.hasNext()) {
			OnMediaEntryStateChangedListener next = it.next();
			next.onError(entry, details);
		}		
	}
}
