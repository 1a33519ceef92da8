/*
 * Forwards each VolumeControl call unchanged to the system audio service, so stream types, indexes
 * and flags follow AudioManager's rules.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.Context;
import android.media.AudioManager;

/**
 * VolumeControl backed by the system AudioManager.
 */
public class AndroidVolumeControl implements VolumeControl {
	private final AudioManager audioManager;

	public AndroidVolumeControl(Context context) {
		// Looked up once when built; every call goes to this instance.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void setStreamVolume(int streamType, int index, int flags) {
		audioManager.setStreamVolume(streamType, index, flags);
	}

	@Override
	public int getStreamMaxVolume(int streamType) {
		return audioManager.getStreamMaxVolume(streamType);
	}

	@Override
	public int getStreamVolume(int streamType) {
		return audioManager.getStreamVolume(streamType);
	}
}
