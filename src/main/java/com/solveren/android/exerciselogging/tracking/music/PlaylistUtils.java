/*
 * Turns a playlist id into the media store audio ids of its songs. The three negative ids are
 * virtual playlists, resolved by filtering the audio media tables in MEDIA_URIS by music flag,
 * recent DATE_ADDED or podcast flag. Any other id reads that playlist's members on each volume in
 * PLAYLIST_VOLUMES in play order. Every path queries through query, which gives null for a missing
 * resolver or unsupported volume, copies ids from each non-null cursor into a list, closes the
 * cursor and unboxes the list into an int array.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;

import java.util.ArrayList;

/**
 * Static helpers that resolve playlists (including the virtual ones) to lists of audio ids.
 */
public class PlaylistUtils {
    /**
     * These values must equal the virtual ids in PlaylistQuery so that a playlist picked there
     * resolves here.
     */
    private static final long RECENTLY_ADDED_PLAYLIST = -1;
    private static final long PODCASTS_PLAYLIST = -3;
    public static final long ALL_SONGS_PLAYLIST_ID = -2L;
    private static final int[] sEmptyList = new int[0];

    /**
     * A list of volume names for each of the volumes that is relevant (internal and any external)
     */
    private static final String[] PLAYLIST_VOLUMES = { "external", "phoneStorage" };
    /**
     * Audio media tables searched for the virtual playlists; results from all of them are
     * concatenated in this order.
     */
    private static final Uri[] MEDIA_URIS = {
            Media.EXTERNAL_CONTENT_URI,
            Uri.parse("content://media/phoneStorage/audio/media") };

    private static final String IS_PODCAST = "is_podcast";

    /**
     * Returns the audio ids of the songs in the given playlist
     * 
     * @param context
     *            The application's context
     * @param plid
     *            The id of the playlist being queried
     * @return The audio ids of the songs
     */
    public static int[] getSongAudioIdsForPlaylist(Context context, long plid) {

        int[] audioIds = null;

        if (plid == ALL_SONGS_PLAYLIST_ID) {
            audioIds = getAllSongAudioIds(context);
        } else if (plid == RECENTLY_ADDED_PLAYLIST) {
            audioIds = getRecentlyAddedSongAudioIds(context);
        } else if (plid == PODCASTS_PLAYLIST) {
            audioIds = getPodcastSongAudioIds(context);
        } else {

            String[] ccols = new String[] { Audio.Playlists.Members.AUDIO_ID };

            ArrayList<Integer> results = new ArrayList<Integer>();// list of audioIds

            // Members from every volume are appended in volume order, each volume's rows sorted by
            // PLAY_ORDER; a volume that cannot be queried yields a null cursor and adds nothing.
            for (String volume : PLAYLIST_VOLUMES) {
                Uri uri = Audio.Playlists.Members.getContentUri(volume, plid);

                Cursor cursor = query(context, uri, ccols, null, null,
                        Audio.Playlists.Members.PLAY_ORDER);

                addSongListForCursor(results, cursor);
            }

            // results is a fresh list, so the array is never null here; an empty playlist gives a
            // zero-length array.
            audioIds = toArray(results);
        }

        return audioIds;
    }

    private static void addSongListForCursor(ArrayList<Integer> results, Cursor cursor) {

        if (cursor != null) {

            int[] someResults = getSongListForCursor(cursor);

            for (int aid : someResults) {
                results.add(aid);
            }

            // The cursor is closed here once its ids are copied.
            cursor.close();

        }

    }

    /**
     * Unboxes the list in order; null comes back only for a null list, and isEmptySongList treats
     * that the same as a zero-length array.
     */
    private static int[] toArray(ArrayList<Integer> collection) {
        int[] array = null;

        if (collection != null) {
            array = new int[collection.size()];

            int index = 0;

            for (int aid : collection) {
                array[index++] = aid;
            }

        }
        return array;
    }

    public static boolean isEmptySongList(int[] songList) {
        return (songList == null || songList.length == 0);
    }

    /**
     * Gets the audio ids of all of the music on the device
     * 
     * @param context
     *            The {@link Context} to use
     * @return The audio ids of the songs
     */
    private static int[] getAllSongAudioIds(Context context) {
        String[] ccols = new String[] { Audio.Media._ID };

        ArrayList<Integer> results = new ArrayList<Integer>();

        for (Uri uri : MEDIA_URIS) {
            // Keeps only rows flagged as music.
            Cursor c = query(context, uri, ccols, "is_music=1", null, null);
            addSongIdsFromSimpleCursor(results, c);
        }

        return toArray(results);
    }

    private static void addSongIdsFromSimpleCursor(ArrayList<Integer> results, Cursor cursor) {
        if (cursor != null) {

            int[] someResults = getSongIdsFromSimpleCursor(cursor);

            if (someResults != null) {
                for (int aid : someResults) {
                    results.add(aid);
                }
            }

            cursor.close();
        }
    }

    /**
     * Returns the song ids held by the cursor
     */
    private static int[] getSongListForCursor(Cursor cursor) {
        int[] list;

        if (null == cursor) {
            list = sEmptyList;
        } else {
            int len = cursor.getCount();
            list = new int[len];

            // Rows are read from the first onward, one per array slot, so the array length equals
            // the cursor's row count.
            cursor.moveToFirst();

            int colidx;

            // Playlist member cursors carry AUDIO_ID; for a cursor of plain media rows that lookup
            // throws and the media _ID column is used instead.
            try {
                colidx = cursor.getColumnIndexOrThrow(Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException ex) {
                colidx = cursor.getColumnIndexOrThrow(Audio.Media._ID);
            }

            for (int i = 0; i < len; i++) {
                list[i] = cursor.getInt(colidx);
                cursor.moveToNext();
            }
        }

        return list;
    }

    private static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // A null resolver gives a null cursor, the same result as a volume that throws
            // UnsupportedOperationException, and callers skip null cursors.
            c = (resolver == null) ? null : resolver.query(uri, projection, selection,
                    selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            // the volume may not exist; ignore it

            c = null;
        }

        return c;

    }

    private static int getIntPref(Context context, String name, int def) {
        // Reads from a separate shared preferences file in private mode and returns the given
        // default when the value is absent.
        SharedPreferences prefs = context.getSharedPreferences("com.android.music",
                Context.MODE_PRIVATE);
        return prefs.getInt(name, def);
    }

    private static int[] getRecentlyAddedSongAudioIds(Context context) {

        // number of weeks to look back, in seconds
	int numWeeks = getIntPref(context, "numweeks", 2);
	// One week is 3600 * 24 * 7 = 604800 seconds, so the default of 2 weeks gives 1209600 seconds.
	int numWeeksInSeconds = (numWeeks * (3600 * 24 * 7));

        String[] ccols = new String[] { Audio.Media._ID };

        // DATE_ADDED is in seconds, hence the millisecond clock divided by 1000; at T seconds now,
        // the default keeps songs added after T - 1209600.
        String where = Audio.Media.DATE_ADDED + ">" + (System.currentTimeMillis() / 1000 - numWeeksInSeconds);

        String sortOrder = Audio.Media.TITLE_KEY; // sort by track name

        ArrayList<Integer> results = new ArrayList<Integer>();

        for (Uri uri : MEDIA_URIS) {
            Cursor cursor = query(context, uri, ccols, where, null, sortOrder);
            addSongIdsFromSimpleCursor(results, cursor);
        }

        return toArray(results);

    }

    private static int[] getPodcastSongAudioIds(Context context) {
        String[] ccols = new String[] { Audio.Media._ID };

        ArrayList<Integer> results = new ArrayList<Integer>();

        for (Uri uri : MEDIA_URIS) {
            // Keeps rows whose podcast flag is 1, sorted by title key within each table.
            Cursor cursor = query(context, uri, ccols, Audio.Media.IS_PODCAST + "=1", null,
                    Audio.Media.TITLE_KEY);
            addSongIdsFromSimpleCursor(results, cursor);
        }
        return toArray(results);

    }

    /**
     * Reads column 0, which is _ID because every caller projects only that column. An
     * SQLiteException while reading yields null, which addSongIdsFromSimpleCursor skips, and the
     * cursor is closed in finally either way.
     */
    private static int[] getSongIdsFromSimpleCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        try {

            int len = cursor.getCount();
            int[] songs = new int[len];

            for (int i = 0; i < len; i++) {
                // The move comes before the read because a fresh cursor sits before its first row.
                cursor.moveToNext();
                songs[i] = cursor.getInt(0);
            }

            return songs;

        } catch (SQLiteException ex) {
            return null;
        } finally {

            cursor.close();

        }
    }

}
