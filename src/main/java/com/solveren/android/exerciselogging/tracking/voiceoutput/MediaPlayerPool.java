/*
 * Hands out a fresh MediaPlayer set to the voice stream from VoiceStreamUtils for each request,
 * and releases a player when it is returned.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerPool {
	
	public MediaPlayerPool() {		
	}
	public MediaPlayer requestPlayer(Context context) {
		MediaPlayer mp = new MediaPlayer();
		if (mp != null) {
			mp.setAudioStreamType(VoiceStreamUtils.getVoiceStream(context)); 
		}
		return mp;
	}
	public void returnPlayer(MediaPlayer mp) {
		mp.release();
	}
	public void releaseResources() {
	}
}
