/*
 * Reads and flips the music preferences in the application preferences. The integration and
 * playlist keys come from string resources, while the shuffle key is fixed here.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

/**
 * The music preferences: on/off, shuffle and the chosen playlist (All Songs until one is picked).
 */
public class MusicSettings {
	private static final String KEY_SHUFFLE = "key_music_enable_shuffle";

	private final Context appContext;
	private final SharedPreferences preferences;

	public MusicSettings(Context context) {
		appContext = context.getApplicationContext();
		preferences = ApplicationPreferences.getApplicationPrefs(appContext);
	}

	public boolean isMusicIntegrationEnabled() {
		return preferences.getBoolean(appContext.getString(R.string.key_music_integration_enabled), false);
	}

	/**
	 * Returns the new state.
	 */
	public boolean toggleEnabledDisabledSetting() {
		// Toggles read the stored value and write its opposite with commit, which saves
		// synchronously; both flags default to false when unset.
		boolean enabled = !isMusicIntegrationEnabled();
		preferences.edit().putBoolean(appContext.getString(R.string.key_music_integration_enabled), enabled).commit();
		return enabled;
	}

	public boolean isShuffleEnabled() {
		return preferences.getBoolean(KEY_SHUFFLE, false);
	}

	public void toggleShuffleSetting() {
		preferences.edit().putBoolean(KEY_SHUFFLE, !isShuffleEnabled()).commit();
	}

	public long getCurrentPlaylistId() {
		return preferences.getLong(appContext.getString(R.string.key_music_playlist_id), PlaylistQuery.ALL_SONGS_PLAYLIST_ID);
	}

	public String getCurrentPlaylistName() {
		// Without a stored name the localized All Songs name is returned, matching the All Songs
		// id default.
		return preferences.getString(appContext.getString(R.string.key_music_playlist_name), appContext.getString(R.string.all_songs_playlist_name));
	}
}
