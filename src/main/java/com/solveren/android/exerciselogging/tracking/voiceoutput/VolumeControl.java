package com.solveren.android.exerciselogging.tracking.voiceoutput;

/**
 * Wrapper interface that abstracts the various volume controlling methods
 */
public interface VolumeControl {
	/**
	 * The signatures match AudioManager's methods of the same names, so an implementation can
	 * delegate to them directly.
	 */
	void setStreamVolume(int streamType, int index, int flags);
	int getStreamMaxVolume(int streamType);
	int getStreamVolume(int streamType);
}
