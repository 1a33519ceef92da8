/*
 * Plays a list of audio IDs one at a time through a single reused MediaPlayer, stepping forward or
 * back with wraparound and optionally walking a shuffled copy of the list instead. open sets the
 * list and starting index, play resolves the current ID to a URI and song info through SongQuery
 * and starts it, and onCompletion advances to the next song automatically. A phone-state listener
 * registered in the constructor pauses playback during calls and resumes afterwards;
 * releaseResources unregisters it and frees the player.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 
 * An internal player that handles the MediaPlayer object.
 */
public class MediaPlaybackFeature implements MediaPlayer.OnCompletionListener
{
	static final String[] VOLUMES = new String[] {
		 "external",
		 "phoneStorage",
		 "emmc",
		 "internal"
	};

	
	private Random random = new Random();
	static final int SHUFFLE_NONE = 0;
	static final int SHUFFLE_NORMAL = 1;

	private int[] songAudioIds;
	private List<Integer> shuffledSongAudioIds;
	private int initialSongIndex;
	private int currentSongIndex;
	private Context appContext;
	private MediaPlayer mediaPlayer;
	
	private boolean shouldShuffle;
	private boolean wasPlayingBeforePhoneCall;
	private CurrentSongInfo currentSongInfo;


	public MediaPlaybackFeature(Context appContext) {
		this.appContext = appContext;

		TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		wasPlayingBeforePhoneCall = false;
	}

	/**
	 * Opens the specified song list for playback.
	 * 
	 * @param songList The song id list to play
	 * @param position The index of the first song; a non-positive value picks a random one
	 */
	public void open(int [] songList, int position) {
		songAudioIds = songList;
		
		// Only a positive position is honoured, so index 0 also picks a random song; in that case
		// the list must be non-empty, because nextInt(0) throws.
		if (position > 0) {
			currentSongIndex = position;
		}
		else {
			currentSongIndex = random.nextInt(songAudioIds.length);
		}
		// Dropping the shuffled list makes maybeShuffle rebuild it from the new IDs rather than
		// reuse entries from a previous list.
		shuffledSongAudioIds = null;
		initialSongIndex = currentSongIndex;
		maybeShuffle();
	}

	/**
	 * Starts playback of a new track.
	 */
	public void play()
	{
		long songAudioId;
		if (shouldShuffle) {
			// The same index addresses both the array and the shuffled list, which holds the same
			// IDs and has the same length.
			songAudioId = shuffledSongAudioIds.get(currentSongIndex);
		}
		else {
			songAudioId = songAudioIds[currentSongIndex]; 
		}

		SongQuery songQuery = new SongQuery(appContext, songAudioId);

		Uri uri = songQuery.getData();
		currentSongInfo = songQuery.getCurrentSongInfo();
		
		// Reset the MediaPlayer object and its previous state, in order to use it to play a new track
		if (mediaPlayer != null) {
			// Reset returns a used player to the idle state, which setDataSource requires before
			// it will accept a new source.
			mediaPlayer.reset();
		}
		else {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		}
		
		try {
	        mediaPlayer.setDataSource(appContext, uri);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
	    	// Every setup failure is rethrown unchecked, so a song that cannot be opened ends play
	    	// with an exception.
	    	throw new RuntimeException("Error setting up MediaPlayer.", e);
		} catch (SecurityException e) {
	    	throw new RuntimeException("Error setting up MediaPlayer.", e);
		} catch (IllegalStateException e) {
	    	throw new RuntimeException("Error setting up MediaPlayer.", e);
		} catch (IOException e) {
	    	throw new RuntimeException("Error setting up MediaPlayer.", e);
		}

		mediaPlayer.start();
	}

	public void pause()
	{
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public boolean isPlaying()
	{
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}


	public void stop()
	{
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	void next() {
		currentSongIndex++;
		if (currentSongIndex >= songAudioIds.length) {
			currentSongIndex = 0;
		}
		// Reaching the starting index again means a full cycle has played, so the order is
		// reshuffled once per cycle; with 3 songs starting at index 1, next goes 2, 0, then 1 and
		// reshuffles there.
		if (currentSongIndex == initialSongIndex) {
			maybeShuffle();
		}
		play();
	}

	void prev() {
		currentSongIndex--;
		if (currentSongIndex < 0) {
			currentSongIndex = songAudioIds.length-1;
		}
		if (currentSongIndex == initialSongIndex) {
			maybeShuffle();
		}
		play();
	}

	public void setShuffleMode(int shuffleMode) {
		shouldShuffle = (shuffleMode == SHUFFLE_NORMAL);
		maybeShuffle();
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	public void releaseResources() {
		TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	CurrentSongInfo getCurrentSongInfo() {
		return currentSongInfo;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Catching here keeps a failing song from throwing out of the MediaPlayer callback;
		// playback simply stops.
		try {
			// Play next song automatically when the current song ends.
			next();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (wasPlayingBeforePhoneCall) {
					if (mediaPlayer != null) {
						mediaPlayer.start();
					}
					wasPlayingBeforePhoneCall = false;
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// The OR keeps the flag set across ringing followed by off-hook: ringing records
				// true and pauses, off-hook then sees isPlaying false but keeps true, and idle
				// restarts.
				wasPlayingBeforePhoneCall = wasPlayingBeforePhoneCall || isPlaying();

				pause(); 
			}
		}
	};

	private void maybeShuffle() {
		if (shouldShuffle && (songAudioIds != null)) {
			// The shuffled list is built lazily from the array; later calls reshuffle it in place.
			if (shuffledSongAudioIds == null)
			{
				shuffledSongAudioIds = new ArrayList<Integer>(songAudioIds.length);
				for(int id : songAudioIds)
					shuffledSongAudioIds.add(id);
			}

			Collections.shuffle(shuffledSongAudioIds, random);
		}
	}
}
