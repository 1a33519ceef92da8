/*
 * Looks up one song in the media store by audio id, trying each volume in
 * MediaPlaybackFeature.VOLUMES until one returns a row. From that row it builds a CurrentSongInfo
 * of artist, title and duration and parses the DATA column into a Uri. Both fields stay null when
 * no volume has the song or every query fails.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorbebex.common.android.utils.DebugUtils;

public class SongQuery {

    private static final String LOG_TAG = SongQuery.class.getSimpleName();

    private static final String[] PROJECTION = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
	    MediaStore.Audio.Media.DATA };

    private static final String SORT_ORDER = null;

    // by audio id
    private static final String SELECTION = MediaStore.Audio.Media._ID + " = ?";

    private Uri data;

    private CurrentSongInfo currentSongInfo;

    public SongQuery(Context appContext, long songId) {

	final String[] selectionArgs = new String[] { Long.toString(songId) };

	// Stops at the first volume that yields the song, so later volumes are not queried after a
	// hit.
	for (String volume : MediaPlaybackFeature.VOLUMES) {

	    if (querySongData(appContext, selectionArgs, volume)) {
		break;
	    }

	}

    }

    private boolean querySongData(Context appContext, final String[] selectionArgs, String volume) {
	Cursor mediaCursor = null;

	try {

	    mediaCursor = appContext.getContentResolver().query(MediaStore.Audio.Media.getContentUri(volume), PROJECTION, SELECTION, selectionArgs, SORT_ORDER);

	    if (mediaCursor != null && mediaCursor.getCount() > 0) {
		DebugUtils.debugLog(LOG_TAG, "Found song stored under = " + volume);

		// Only the first matching row is read.
		if (mediaCursor.moveToNext()) {

		    String artist = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		    String title = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		    long duration = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

		    currentSongInfo = new CurrentSongInfo(artist, title, duration);

		    data = Uri.parse(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));

		    return true;

		}

	    }
	} catch (Exception e) {
	    // Exceptions are logged and the method falls through to return false, so the constructor's
	    // loop tries the next volume.
	    DebugUtils.debugLogException(LOG_TAG, "Failed to read playlists off volume = " + volume, e);
	} finally {
	    if (mediaCursor != null) {
		mediaCursor.close();
	    }
	}

	return false;

    }

    /**
     * Null unless some volume returned the song.
     */
    public Uri getData() {
	return data;
    }

    public CurrentSongInfo getCurrentSongInfo() {
	return currentSongInfo;
    }

}
