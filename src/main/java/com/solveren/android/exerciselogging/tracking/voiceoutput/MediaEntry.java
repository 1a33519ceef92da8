package com.solveren.android.exerciselogging.tracking.voiceoutput;

/**
 * A playable item: a resource, a pause or a sequence of entries. It moves through State as it is
 * prepared and played.
 */
public interface MediaEntry {
	public enum Type {
		RESOURCE,
		PAUSE,
		SEQUENCE
	}
	public enum State {
		UNPREPARED,
		PREPARING,
		PREPARED,
		PLAYING,
		PAUSED
	}
	public boolean prepareResourcesAsync(MediaPlayerPool pool);
	public boolean play();
	public boolean pause();
	public void releaseResources();
	public State getState();
	public Type getType();
	
	// Sets the notifier that receives asynchronous callbacks about the current operations
	public void setStateNotifier(MediaEntryStateNotifier m);
}
