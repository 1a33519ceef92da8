/*
 * Bridges token lists to audio: it converts a TtsTokenList with TextToSpeech and queues the result
 * on a MediaSequencePlayer, skipping output while the ringer is not in normal mode. Instances come
 * from create, which runs init so that tts, player and audioManager are set before any playback
 * call.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.Context;
import android.media.AudioManager;

import com.lorbebex.common.android.utils.DebugUtils;

public class VoiceOutputRendererHelper {
	protected TextToSpeech tts = null;
	protected MediaSequencePlayer player = null;
	private AudioManager audioManager;

	protected VoiceOutputRendererHelper() {
	}

	public static VoiceOutputRendererHelper create(Context context, MediaSequencePlayer player) {
		VoiceOutputRendererHelper helper =  new VoiceOutputRendererHelper();
		helper.init(context, player);
		return helper;
	}
	
	protected void init(Context c, MediaSequencePlayer _player)
	{
		player = _player;
		tts = new TextToSpeech(c);
		audioManager = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void convertToMediaSequenceAndPlay(TtsTokenList tokenList) {
		// In silent or vibrate mode the tokens are dropped, not held for later.
		if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			MediaSequence mediaSequence = tts.convert(tokenList);
			DebugUtils.assertTrue(mediaSequence != null);
			// A null sequence means some word or number had no clip; nothing is queued or played.
			if (mediaSequence != null) {
				tokenList.printDebugOutput();
				player.appendToPlaylist(mediaSequence);
				player.play();
			}
		}
	}

	public void stopAllOutputAndPlayWordToken(String string)
	{
		// The playlist is cleared even if the ringer check then blocks playback, which leaves
		// nothing queued.
		player.clearPlaylist();
		TtsTokenList tokenList = new TtsTokenList();
		tokenList.append(new WordToken(string));
		convertToMediaSequenceAndPlay(tokenList);
	}
}
