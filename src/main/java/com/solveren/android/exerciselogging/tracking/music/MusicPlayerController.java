/*
 * Loads the song ids of the chosen playlist on first use and caches them until the playlist
 * changes. start opens them from the first song, and every other control acts only once start has
 * succeeded, reporting each action to the optional listener.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;

/**
 * Plays the songs of the chosen playlist through MediaPlaybackFeature during a workout and tells
 * its listener what the player does.
 */
public class MusicPlayerController {

	public interface OnMusicPlayerChangedListener {
		enum Event {
			STARTED, PAUSED, RESUMED, STOPPED, NEXT_SONG, PREVIOUS_SONG
		}

		void onMusicPlayerEvent(Event event);

		void onMusicInfoText(String info);

		void onEmptyPlaylistDetected();
	}

	private final Context appContext;
	private final MediaPlaybackFeature mediaPlayback;
	private OnMusicPlayerChangedListener listener;
	/**
	 * All Songs until setPlaylist is called.
	 */
	private long playlistId = PlaylistQuery.ALL_SONGS_PLAYLIST_ID;
	private String playlistName;
	/**
	 * Null means not loaded; getSongList fills it and setPlaylist clears it.
	 */
	private int[] songList;
	private boolean started = false;

	public MusicPlayerController(Context appContext) {
		this.appContext = appContext;
		mediaPlayback = new MediaPlaybackFeature(appContext);
	}

	public void setOnMusicPlayerChangedListener(OnMusicPlayerChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Synchronized with getSongList, so a background preload cannot store the old playlist's songs
	 * after the change; playback already started keeps its songs.
	 */
	public synchronized void setPlaylist(long playlistId, String playlistName) {
		this.playlistId = playlistId;
		this.playlistName = playlistName;
		songList = null;
	}

	public void setShuffleMode(boolean shuffle) {
		mediaPlayback.setShuffleMode(shuffle ? MediaPlaybackFeature.SHUFFLE_NORMAL : MediaPlaybackFeature.SHUFFLE_NONE);
	}

	private synchronized int[] getSongList() {
		if (songList == null) {
			songList = PlaylistUtils.getSongAudioIdsForPlaylist(appContext, playlistId);
		}
		return songList;
	}

	/**
	 * Reads the songs of the playlist in the background, so that starting does not wait for it.
	 */
	public void asyncPreloadPlayList() {
		// The loaded list lands in songList, so a later start finds it cached.
		NoomAsyncTask.simpleExecuteInParallel(appContext, new Runnable() {
			@Override
			public void run() {
				getSongList();
			}
		});
	}

	/**
	 * Starts the playlist; if already started it begins anew only when asked to restart.
	 */
	public void start(boolean restartMusicIfAlreadyPlaying) {
		// Already started and not asked to restart: nothing happens. When asked to restart, the
		// playlist reopens from its first song.
		if (started && !restartMusicIfAlreadyPlaying) {
			return;
		}
		int[] songs = getSongList();
		// An empty playlist only informs the listener; started stays false, so the other controls
		// keep doing nothing.
		if (PlaylistUtils.isEmptySongList(songs)) {
			if (listener != null) {
				listener.onEmptyPlaylistDetected();
			}
			return;
		}
		mediaPlayback.open(songs, 0);
		mediaPlayback.play();
		started = true;
		notifyEvent(OnMusicPlayerChangedListener.Event.STARTED);
		requestDisplayOfCurrentPlayerInfo();
	}

	public void stopIfStarted() {
		if (started) {
			mediaPlayback.stop();
			started = false;
			notifyEvent(OnMusicPlayerChangedListener.Event.STOPPED);
		}
	}

	public void pauseIfStarted() {
		if (started) {
			// started stays true, so resumeIfStarted can continue.
			mediaPlayback.pause();
			notifyEvent(OnMusicPlayerChangedListener.Event.PAUSED);
		}
	}

	public void resumeIfStarted() {
		// A player that is already playing produces no RESUMED event.
		if (started && !mediaPlayback.isPlaying()) {
			mediaPlayback.play();
			notifyEvent(OnMusicPlayerChangedListener.Event.RESUMED);
			requestDisplayOfCurrentPlayerInfo();
		}
	}

	public void playNextSong() {
		if (started) {
			mediaPlayback.next();
			notifyEvent(OnMusicPlayerChangedListener.Event.NEXT_SONG);
			requestDisplayOfCurrentPlayerInfo();
		}
	}

	public void playPreviousSong() {
		if (started) {
			mediaPlayback.prev();
			notifyEvent(OnMusicPlayerChangedListener.Event.PREVIOUS_SONG);
			requestDisplayOfCurrentPlayerInfo();
		}
	}

	public void setVolume(float factor) {
		// The same factor goes to both channels.
		mediaPlayback.setVolume(factor, factor);
	}

	public void requestDisplayOfCurrentPlayerInfo() {
		CurrentSongInfo currentSongInfo = mediaPlayback.getCurrentSongInfo();
		// No song info means no text for the listener.
		if (currentSongInfo != null) {
			notifyInfoText(currentSongInfo.formatForUi());
		}
	}

	public boolean isPlaying() {
		return mediaPlayback.isPlaying();
	}

	public boolean isStarted() {
		return started;
	}

	private void notifyEvent(OnMusicPlayerChangedListener.Event event) {
		if (listener != null) {
			listener.onMusicPlayerEvent(event);
		}
	}

	private void notifyInfoText(String info) {
		if (listener != null && info != null) {
			listener.onMusicInfoText(info);
		}
	}
}
