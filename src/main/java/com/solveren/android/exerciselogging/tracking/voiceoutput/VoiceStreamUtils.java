/*
 * Chooses the audio stream and playback volume for voice prompts from the music and user settings.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.music.MusicSettings;

public class VoiceStreamUtils {
	
	/**
	 * Uses the system stream by default and the music stream when music integration is enabled.
	 */
	public static int getVoiceStream(Context appContext) {
		int audioStream = AudioManager.STREAM_SYSTEM;
		final MusicSettings musicSettings = new MusicSettings(appContext);
		if (musicSettings.isMusicIntegrationEnabled()) {
			audioStream = AudioManager.STREAM_MUSIC;
		}
		return audioStream;
	}
	
	public static boolean shouldDuckMusicStream(Context appContext) {
		// True exactly when music integration is off; shouldDuckInternalMusicPlayer returns the
		// opposite case.
		return getVoiceStream(appContext) == AudioManager.STREAM_SYSTEM;
	}
	
	public static boolean shouldDuckInternalMusicPlayer(Context appContext) {
		return new MusicSettings(appContext).isMusicIntegrationEnabled();
	}
	
	/**
	 * use the user notification volume setting
	 * @param context
	 * @param mediaPlayer
	 */
	public static void maybeSetNotificationVolume(Context context, MediaPlayer mediaPlayer) {
		UserSettings userSettings = new UserSettings(context);
		// For example, a setting of 0 gives log10(1) = 0, 50 gives log10(5.5) ≈ 0.74, and 100
		// gives log10(10) = 1.0, so low settings rise quickly.
		int userVolume =  userSettings.getNotificationVolume();
		// use the user notification volume setting, normalized to 0.0 <= volume <= 1.0
		// adjust for our logarithmic perception of volume  
		float volume = (float) (Math.log10(1.0 + userVolume * 9.0 / 100.0));
		mediaPlayer.setVolume(volume, volume);		
	}
}
