/*
 * Plays a list of media entries one after another as a single entry. Appended children all report
 * to one internal notifier, whose listener drives the sequence: each finished preparation starts
 * the next child's, and each finished playback starts the next child. When the last child is
 * prepared the sequence becomes PREPARED; after the last plays, or on any error, all children are
 * released and the outcome is forwarded to the sequence's own notifier. Callers append entries,
 * then prepare, then play.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaSequence implements MediaEntry {

	private ArrayList<MediaEntry> entries = null;	
	
	/**
	 * Separate cursors for preparing and playing; releaseResources nulls both so the next round
	 * starts from the first entry.
	 */
	private Iterator<MediaEntry> prepareIt = null;
	private Iterator<MediaEntry> playIt = null;

	private MediaEntry currentlyPreparingEntry = null;	
	private MediaEntry currentlyPlayingEntry = null;
	private MediaPlayerPool pool = null;
	
	protected State state = State.UNPREPARED;

	/** Entry's state notifier. */
	protected MediaEntryStateNotifier entryNotifier = null;
	
	/** Notifier that receives this sequence's notifications. */
	private MediaEntryStateNotifier sequenceNotifier = null;

	/** The entry's internal event listener. */
	protected EventListener eventListener = null;
	
	/**
	 * Ignores the entry argument of each event and acts on the current iterator positions, since
	 * every child reports through the same notifier.
	 */
	protected class EventListener implements OnMediaEntryStateChangedListener {
		private MediaSequence sequence = null;
		public EventListener(MediaSequence sequence) {
			this.sequence = sequence;
		}
		public void onPrepared(MediaEntry entry) {
			if (prepareIt.hasNext()) {
				MediaEntry next = prepareIt.next();
				currentlyPreparingEntry = next;
				next.prepareResourcesAsync(pool);
			} else {
				state = State.PREPARED;
				currentlyPreparingEntry = null;
				
				if (sequenceNotifier != null) {
					sequenceNotifier.triggerPrepareComplete(sequence);
				}
			}
		}
		public void onComplete(MediaEntry entry) {
			DebugUtils.debugLog("MediaSequence", "onComplete");
			
			if (playIt != null && playIt.hasNext()) {
				DebugUtils.debugLog("MediaSequence", "goto next");
				currentlyPlayingEntry = playIt.next(); 				
				currentlyPlayingEntry.play();
			} else {
				DebugUtils.debugLog("MediaSequence", "finished->releaseResources:");
				// Releasing first resets state to UNPREPARED before listeners hear of completion,
				// so they may prepare the sequence again.
				releaseResources();
				if (sequenceNotifier != null) {
					sequenceNotifier.triggerPlayComplete(sequence);
				}
			}
		}
		public void onError(MediaEntry entry, ErrorDetails details) {
			// Release all the entry resources
			releaseResources();
			if (sequenceNotifier != null) {
				sequenceNotifier.triggerError(sequence, details);
			}
		}
	}

	
	public MediaSequence() {
		eventListener = new EventListener(this);
		
		entries = new ArrayList<MediaEntry>();
		
		entryNotifier = new MediaEntryStateNotifier();
		entryNotifier.addOnMediaEntryStateChangedListener(eventListener);
	}
	
	protected ArrayList<MediaEntry> getEntries() {
		return entries;
	}
	
	public void append(MediaEntry entry) {
		// Routes the child's callbacks to the internal listener rather than to the sequence's
		// caller.
		entry.setStateNotifier(entryNotifier);
		entries.add(entry);
	}

	@Override
	public boolean prepareResourcesAsync(MediaPlayerPool pool) {
		// Only an unprepared sequence starts preparing; a call while preparing, prepared or
		// playing returns false.
		if (state != State.UNPREPARED) {
			return false;
		}
		state = State.PREPARING;
		this.pool = pool;
		
		if (prepareIt == null) {
			prepareIt = entries.iterator();
		}

		if (prepareIt.hasNext()) {
			currentlyPreparingEntry = prepareIt.next();
			// Only the first child is started here; the rest follow from onPrepared, and the
			// returned value reflects just that first child.
			return currentlyPreparingEntry.prepareResourcesAsync(pool);
		}
		else {
			return true;
		}
	}

	@Override
	public boolean play() {
		boolean playResult = false;
		// Play only if prepared
		if (state != State.PREPARED && state != State.PAUSED) {
			return playResult;  
		}
		
		// A fresh play opens a new play cursor at the first child; a paused sequence instead
		// resumes the child that was playing.
		if (state == State.PREPARED) {
			DebugUtils.debugLog("MediaSequence", "Start-Play");
			assert(prepareIt != null && !prepareIt.hasNext());
			assert(playIt == null);
			state = State.PLAYING;
			playIt = entries.iterator();
	
			if (playIt.hasNext()) {
				currentlyPlayingEntry = playIt.next();
				playResult = currentlyPlayingEntry.play();
			} 
		} else if (state == State.PAUSED) {
			state = State.PLAYING;
			DebugUtils.debugLog("MediaSequence", "Continue-Play");
			assert(currentlyPlayingEntry != null && currentlyPlayingEntry.getState() == State.PAUSED); 
			playResult = currentlyPlayingEntry.play();
		} else {
			playResult = true;
		}

		return playResult;
	}
	
	@Override
	public boolean pause() {
		boolean pauseResult = false;
		if (state != State.PLAYING) {
			return pauseResult;
		}
		DebugUtils.debugLog("MediaSequence", "Pausing");
		// Set before pausing the child, so the sequence reads PAUSED whatever the child returns.
		state = State.PAUSED;
		
		assert(currentlyPlayingEntry != null);
		pauseResult = currentlyPlayingEntry.pause();
		return pauseResult;
	}
	
	@Override
	public void releaseResources() {
		// Each child is released as well, while appended entries stay in the list for the next
		// prepare.
		state = State.UNPREPARED;
		
		currentlyPreparingEntry = null;
		prepareIt = null;
		
		currentlyPlayingEntry = null;
		playIt = null;
		
		Iterator<MediaEntry> it = entries.iterator();
		while (it.hasNext()) {
			MediaEntry next = it.next();
			next.releaseResources();
		}
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public Type getType() {
		return Type.SEQUENCE;
	}

	@Override
	public void setStateNotifier(MediaEntryStateNotifier m) {
		sequenceNotifier = m;
	}
	
}
