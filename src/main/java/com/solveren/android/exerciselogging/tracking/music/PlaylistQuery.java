/*
 * Builds the list of playlists offered to the user as two parallel lists, so index i of names
 * belongs to index i of ids. The constructor first adds three virtual playlists with fixed
 * negative ids, then appends every playlist the media store reports on each volume in
 * MediaPlaybackFeature.VOLUMES. getNames and getIds export both lists as arrays in that same
 * order, with ids as decimal strings.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.util.LinkedList;
import java.util.List;

/**
 * This class queries the content provider to get available playlists
 */
public class PlaylistQuery {

    /**
     * Negative values mark the virtual playlists; PlaylistUtils.getSongAudioIdsForPlaylist tests
     * for the same three values to resolve them.
     */
    public static final long ALL_SONGS_PLAYLIST_ID = -2L;
    public static final long RECENTLY_ADDED_PLAYLIST = -1L;
    public static final long PODCASTS_PLAYLIST = -3L;

    private static final String LOG_TAG = PlaylistQuery.class.getSimpleName();

    private List<String> names;
    private List<Long> ids;

    public PlaylistQuery(Context appContext) {

	names = new LinkedList<String>();
	ids = new LinkedList<Long>();

	// Virtual entries are added first, so index 0 is always All Songs, which
	// PlaylistSelectionHelper uses as its fallback selection.
	addVirtualPlaylists(appContext);
	addContentProviderPlaylists(appContext);

    }

    private void addVirtualPlaylists(Context appContext) {
	// add virtual playlist "All Songs"
	String allSongsPlaylistName = appContext.getString(R.string.all_songs_playlist_name);
	addPlaylist(allSongsPlaylistName, ALL_SONGS_PLAYLIST_ID);

	// add recently added playlist
	String recentlyAddedPlaylistName = appContext.getString(R.string.music_recently_added_playlist_name);
	addPlaylist(recentlyAddedPlaylistName, RECENTLY_ADDED_PLAYLIST);

	// add podcasts playlist
	String podcastsPlaylistName = appContext.getString(R.string.music_podcasts_playlist_name);
	addPlaylist(podcastsPlaylistName, PODCASTS_PLAYLIST);
    }

    private void addPlaylist(String playlistName, long playlistId) {
	names.add(playlistName);
	ids.add(playlistId);
    }

    private void addContentProviderPlaylists(Context appContext) {
	String[] projection = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
	String selection = "";
	String[] selectionArgs = null;
	String sortOrder = null;

	for (String volume : MediaPlaybackFeature.VOLUMES) {

	    Cursor mediaCursor = null;

	    try {

		mediaCursor = appContext.getContentResolver().query(
			MediaStore.Audio.Playlists.getContentUri(volume), projection, selection, selectionArgs,
			sortOrder);

		// If one volume fails, the catch below logs it and the loop moves on to the next volume,
		// keeping the playlists already read.
		if (mediaCursor != null && mediaCursor.getCount() > 0) {
		    DebugUtils.debugLog(LOG_TAG, "Found playlists stored under = " + volume);

		    while (mediaCursor.moveToNext()) {
			Long playListId = mediaCursor.getLong(mediaCursor
				.getColumnIndex(MediaStore.Audio.Playlists._ID));
			String playListName = mediaCursor.getString(mediaCursor
				.getColumnIndex(MediaStore.Audio.Playlists.NAME));
			addPlaylist(playListName, playListId);
		    }

		}

	    } catch (Exception e) {
		DebugUtils.debugLogException(LOG_TAG, "Failed to read playlists off volume = " + volume, e);
	    } finally {
		if (mediaCursor != null) {
		    // Closed in finally whether the read succeeded or threw.
		    mediaCursor.close();
		}
	    }

	}

    }

    public String[] getNames() {
	return names.toArray(new String[0]);
    }

    /**
     * Ids are returned as strings because the picker dialog takes string values, so -2 becomes
     * "-2"; PlaylistSelectionHelper parses them back with Long.parseLong.
     */
    public String[] getIds() {

	String[] idStrings = new String[ids.size()];

	int index = 0;

	for (Long id : ids) {
	    idStrings[index++] = Long.toString(id);
	}

	return idStrings;
    }

}
