/*
 * Shows a playlist picker dialog and reports the user's choice as an id and a name. Each
 * showPlaylistPickerDialog call runs a fresh PlaylistQuery, keeps its name and id arrays, and
 * preselects the current playlist from MusicSettings. When the dialog closes, onDialogClosed looks
 * up the chosen index in those same arrays and forwards the parsed id and name to the registered
 * listener.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.PreferenceListPickerDialog;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public class PlaylistSelectionHelper implements PreferenceListPickerDialog.OnPreferenceItemSelectedListener {

    private final Context context;
    private OnPlaylistSelectedListener onPlaylistSelectedListener;

    /**
     * Refilled on every dialog show and read by index in onDialogClosed, so they must be the
     * arrays the open dialog was built from.
     */
    private String[] playlistNames;
    private String[] playlistIds;

    public interface OnPlaylistSelectedListener {
        void onPlaylistSelected(long playlistId, String playlistName);
    }

    public PlaylistSelectionHelper(Context context) {
        this.context = context;
    }

    public void setOnPlaylistSelectedListener(OnPlaylistSelectedListener listener) {
        this.onPlaylistSelectedListener = listener;
    }

    public void showPlaylistPickerDialog() {
        PlaylistQuery query = new PlaylistQuery(context);
        playlistNames = query.getNames();
        playlistIds = query.getIds();

        String currentlySelectedPlaylistId = getCurrentPlayListId(playlistNames, playlistIds);
        PreferenceListPickerDialog dialog = new PreferenceListPickerDialog(context, null, playlistNames,
                playlistIds, currentlySelectedPlaylistId);
        dialog.setDialogTitle(R.string.music_setting_select_playlist_title, context);
        // The dialog does not persist the choice; storing it is left to the listener.
        dialog.setStoreSelectedSettingAsPreference(false);
        dialog.addOnPreferenceItemSelectedListener(this);

        dialog.showDialog(context);
    }

    private String getCurrentPlayListId(String[] playlistNames, String[] playlistIds) {
        MusicSettings settings = new MusicSettings(context);

        long currentId = settings.getCurrentPlaylistId();
        // Virtual playlists are recognised by id alone, because their fixed ids are listed by
        // every PlaylistQuery.
        if (currentId == PlaylistQuery.ALL_SONGS_PLAYLIST_ID || currentId == PlaylistQuery.RECENTLY_ADDED_PLAYLIST
                || currentId == PlaylistQuery.PODCASTS_PLAYLIST) {
            return String.valueOf(currentId);
        }

        // Other playlists are matched by name and the first equal name wins, so a stored name
        // matching the fourth entry returns that entry's id string.
        String currentlySelectedName = settings.getCurrentPlaylistName();

        for (int i = 0; i < playlistNames.length; i++) {
            if (currentlySelectedName.equals(playlistNames[i])) {
                return playlistIds[i];
            }
        }

        // With no match, index 0 is chosen, which is the All Songs entry because PlaylistQuery
        // adds the virtual playlists first.
        return playlistIds[0];
    }

    @Override
    public void onDialogClosed(int selectedIndex) {
        String playlistName = playlistNames[selectedIndex];
        // Ids are held as decimal strings, so parsing restores the long value, for example "-3"
        // back to -3.
        Long playlistId = Long.parseLong(playlistIds[selectedIndex]);
        DebugUtils.debugLog("MusicIntegrationTest", "Playlist id: " + playlistId);
        DebugUtils.debugLog("MusicIntegrationTest", "Playlist Name: " + playlistName);

        notifyOnPlaylistSelected(playlistId, playlistName);
    }

    private void notifyOnPlaylistSelected(long playlistId, String playlistName) {
        if (onPlaylistSelectedListener != null) {
            onPlaylistSelectedListener.onPlaylistSelected(playlistId, playlistName);
        }
    }

}
