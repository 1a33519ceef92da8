/*
 * Connects the app to a MusicPlayerController, gating each playback request on the
 * music-integration preference and tracking whether the app currently wants music running. The
 * constructor creates settings and player, registers for local volume broadcasts and preference
 * changes, and applies the stored playlist and shuffle mode. requestStart and requestStop must
 * alternate, as debug assertions on shouldRunIfEnabled check, and the skip, pause, resume and
 * volume requests expect the started state. Preference changes start, stop or reconfigure the
 * player, and freeResources unregisters both listeners and drops the references, after which
 * isMusicEnabled reports false.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

/**
 * This class allows controlling the music integration feature by the rest of the app.
 */
public class MusicIntegrationFeature implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static String ADJUST_VOLUME_ACTION = "com.solveren.android.exerciselogging.tracking.music.ADJUST_VOLUME";
	private static String EXTRA_FLOAT_VOLUME = "EXTRA_FLOAT_VOLUME";
	
	protected MusicPlayerController musicPlayer;
	protected MusicSettings musicSettings;
	protected boolean shouldRunIfEnabled = false;
	private Context appContext;

	/**
	 * Leaves appContext, musicSettings and musicPlayer null and registers no listeners, so
	 * anything that dereferences them needs them assigned first.
	 */
	protected MusicIntegrationFeature() {
	}
	
	public MusicIntegrationFeature(Context appContext) {
		this.appContext = appContext;
		musicSettings = new MusicSettings(appContext);
		musicPlayer = new MusicPlayerController(appContext);				
		LocalBroadcastManager.getInstance(appContext).registerReceiver(volumeChangeListener, new IntentFilter(ADJUST_VOLUME_ACTION));
		SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(appContext);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		updateSelectedPlaylistFromSettings();
		updateShuffleModeFromSettings();
	}

	public void setOnMusicPlayerChangedListener(MusicPlayerController.OnMusicPlayerChangedListener listener) {
		// A non-null listener is expected only while the player exists; passing null after
		// freeResources is allowed and does nothing.
		if (listener != null) DebugUtils.assertTrue(musicPlayer != null);
		if (musicPlayer != null) {
			musicPlayer.setOnMusicPlayerChangedListener(listener);
		}
	}
	
	/**
	 * Pre-loads the song list associated with the music PlayList, if music integration is enabled.
	 */
	public void maybePreloadSongList() {
		if (musicSettings.isMusicIntegrationEnabled()) {
			musicPlayer.asyncPreloadPlayList();
		}
	}
	
	/**
	 * Starts the music feature, and the music player if music integration is enabled.
	 * 
	 * @param restartMusicIfAlreadyPlaying - passed on to the music player when starting it
	 */
	public void requestStart(boolean restartMusicIfAlreadyPlaying) {
		// The flag is set even when integration is disabled, so enabling it later through the
		// preferences starts playback in onMusicEnabledDisabled.
		DebugUtils.assertTrue(!shouldRunIfEnabled);
		
		shouldRunIfEnabled = true;
		if (musicSettings.isMusicIntegrationEnabled()) {
			musicPlayer.start(restartMusicIfAlreadyPlaying);
		}
	}

	/**
	 * Stops the music feature, and the music player if music integration is enabled.
	 */	
	public void requestStop() {
		DebugUtils.assertTrue(shouldRunIfEnabled);
		
		shouldRunIfEnabled = false;
		if (musicSettings.isMusicIntegrationEnabled()) {
			musicPlayer.stopIfStarted();
		}
	}	

	public void requestPlayNextSong() {
		DebugUtils.assertTrue(shouldRunIfEnabled);
		if (musicSettings.isMusicIntegrationEnabled()) {
			musicPlayer.playNextSong();
		}		
	}	


	public void requestPlayPreviousSong() {
		DebugUtils.assertTrue(shouldRunIfEnabled);
		if (musicSettings.isMusicIntegrationEnabled()) {
			musicPlayer.playPreviousSong();
		}		
	}	


	
	public void requestPause() {
		DebugUtils.assertTrue(shouldRunIfEnabled);
		if (musicSettings.isMusicIntegrationEnabled()) {
			musicPlayer.pauseIfStarted();
		}		
	}
	
	public void requestResume() {
		DebugUtils.assertTrue(shouldRunIfEnabled);
		if (musicSettings.isMusicIntegrationEnabled()) {
			musicPlayer.resumeIfStarted();
		}		
	}	

	/**
	 * The factor is passed to the player unchanged; the null check covers a call after
	 * freeResources has dropped the player.
	 */
	private void changeVolume(float factor) {
		DebugUtils.assertTrue(shouldRunIfEnabled);
		if (musicPlayer != null) {
			musicPlayer.setVolume(factor);
		}		
	}	
	
	public void showCurrentSongInfo() {
		if (musicPlayer != null) {
			musicPlayer.requestDisplayOfCurrentPlayerInfo();
		}		
	}
	
	// Reacts to changes of the music-related preferences
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared with resource strings, except shuffle, which uses a literal key.
        if (key.equals(appContext.getString(R.string.key_music_integration_enabled))) {
            // Music feature has been enabled/disabled
            onMusicEnabledDisabled(musicSettings.isMusicIntegrationEnabled());

        } else if (key.equals(appContext.getString(R.string.key_music_playlist_id))) {
            updateSelectedPlaylistFromSettings();
            
        } else if (key.equals("key_music_enable_shuffle")) {
        	updateShuffleModeFromSettings();
        }
	}

    protected void onMusicEnabledDisabled(boolean isMusicIntegrationEnabled) {
        if (isMusicIntegrationEnabled) {
        	// Enabling starts the player only if requestStart is in effect, and then always
        	// restarts the music.
        	if (shouldRunIfEnabled) { 
        		musicPlayer.start(true);
        	}
        } else {
            musicPlayer.stopIfStarted();
        }
    }
     
    protected void updateSelectedPlaylistFromSettings() {
    	musicPlayer.setPlaylist(musicSettings.getCurrentPlaylistId(), musicSettings.getCurrentPlaylistName());
	}

    private void updateShuffleModeFromSettings() {
        musicPlayer.setShuffleMode(musicSettings.isShuffleEnabled());
    }

	public void freeResources() {
		// unregister the listener, because it holds the current object
		SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(appContext);
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
      	// Unregistering a receiver that is not registered throws; the exception is logged and
      	// cleanup continues so the references below are still cleared.
      	try {
        	LocalBroadcastManager.getInstance(appContext).unregisterReceiver(volumeChangeListener);
        }
        catch (IllegalArgumentException e) {
        	// The receiver wasn't registered; continue gracefully
        	Crashlytics.logException(e);
        }
        // Once these are null, isMusicEnabled returns false, so isPlaying and
        // isStartedAndConnected short-circuit without touching the player.
        musicPlayer = null;
        musicSettings = null;
        appContext = null;
	}

	public boolean isPlaying() {
		return isMusicEnabled() && musicPlayer.isPlaying();
	}

	public boolean isStartedAndConnected() {
		return isMusicEnabled() && musicPlayer.isStarted();
	}

	public boolean isMusicEnabled() {
		return (musicSettings != null) ? musicSettings.isMusicIntegrationEnabled() : false;
	}
	
    /**
     * Static, so any component can change the volume without holding this object; the local
     * broadcast reaches only receivers in this process.
     */
    public static void requestVolumeChange(Context context, float factor) {
    	Intent intent = new Intent(ADJUST_VOLUME_ACTION);
    	intent.putExtra(EXTRA_FLOAT_VOLUME, factor);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private BroadcastReceiver volumeChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A broadcast without the extra sets the factor to 1.0.
        	float factor = intent.getFloatExtra(EXTRA_FLOAT_VOLUME, 1.0f);
        	changeVolume(factor);
        }
    };
}
