/*
 * Drives the music setup sliding drawer on the tracking screen. The constructor looks up the
 * drawer, toggle buttons and playlist label in the activity's layout and hides the drawer. Only
 * when no workout is ongoing does it show the drawer, fill it from MusicSettings and hook up the
 * map and autostart controller. Clicks toggle music or shuffle through the feature's MusicSettings
 * or open the playlist picker, whose choice returns through onPlaylistSelected and is written to
 * application preferences. Opening the drawer pauses autostart, closing it lets autostart try
 * again, the map's zoom controls fade the drawer out and in, and disconnect undoes these
 * registrations and hides the drawer.
 */
package com.solveren.android.exerciselogging.tracking.music;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.tracking.autostart.AutostartUiController;
import com.solveren.android.exerciselogging.tracking.map.TrackMapView;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

import java.util.Locale;

public class MusicSetupDrawerController
        implements
        View.OnClickListener,
        SlidingDrawer.OnDrawerCloseListener,
        SlidingDrawer.OnDrawerOpenListener,
        TrackMapView.OnZoomControlsVisibilityChangedListener,
        PlaylistSelectionHelper.OnPlaylistSelectedListener {

    /**
     * Set only when the constructor sees no ongoing workout and receives a non-null map;
     * disconnect clears it again.
     */
    private TrackMapView mapView;

    private MusicIntegrationFeature integrationFeature;

    private SlidingDrawer slidingDrawer;
    private View drawerHandle;

    private ToggleButton onOffButton;
    private ToggleButton shuffleButton;
    private Button playlistButton;
    private TextView playlistTextView;
    private PlaylistSelectionHelper playlistSelectionHelper;

    /**
     * Stays null when a workout was ongoing at construction, and becomes null after disconnect;
     * either way the drawer open and close handlers do nothing.
     */
    private AutostartUiController autostartUiController;

    /**
     * Application context kept for resource, preference and text style lookups after construction.
     */
    private Context context;

    /*
     * ======================================================================================================
     * Lifecycle and configuration methods
     * ======================================================================================================
     */

    public static MusicSetupDrawerController create(Activity parentActivity, MusicIntegrationFeature integrationFeature,
            TrackMapView mapView, AutostartUiController autostartUiController) {
        return new MusicSetupDrawerController(parentActivity, integrationFeature, mapView, autostartUiController);
    }

    public MusicSetupDrawerController(Activity parentActivity, MusicIntegrationFeature integrationFeature,
            TrackMapView mapView, AutostartUiController autostartUiController) {

        this.integrationFeature = integrationFeature;

        // Views are looked up first so that every later step can use these fields; the activity's
        // layout must already contain these ids.
        initializeButtons(parentActivity);
        initializeSlidingDrawer(parentActivity);

        // Must be assigned before updateUiBasedOnSettings runs below, because
        // updateSliderEnabledness applies text styles through this context.
        this.context = parentActivity.getApplicationContext();

        initializePlaylistSelectionHelper(parentActivity);

        // During an ongoing workout the drawer stays GONE as set by initializeSlidingDrawer and no
        // map or autostart hooks are registered, although the click listeners are already
        // attached.
        if (!WorkoutManager.hasOngoingWorkout()) {
            if (mapView != null) {
                mapView.setOnZoomControlsVisibilityChangedListener(this);
                this.mapView = mapView;
            }
            this.autostartUiController = autostartUiController;
            slidingDrawer.setVisibility(View.VISIBLE);
            updateUiBasedOnSettings();
        }
    }

    private void initializePlaylistSelectionHelper(Activity parentActivity) {
        playlistSelectionHelper = new PlaylistSelectionHelper(parentActivity);
        playlistSelectionHelper.setOnPlaylistSelectedListener(this);
    }

    private void initializeButtons(Activity activity) {
        onOffButton = (ToggleButton) activity.findViewById(R.id.music_setup_toggle_button);
        onOffButton.setOnClickListener(this);

        shuffleButton = (ToggleButton) activity.findViewById(R.id.music_setup_shuffle_button);
        shuffleButton.setOnClickListener(this);

        playlistButton = (Button) activity.findViewById(R.id.music_setup_playlist_button);
        playlistButton.setOnClickListener(this);

        playlistTextView = (TextView) activity.findViewById(R.id.music_setup_playlist_textview);
        // Starts with the enabled look; updateSliderEnabledness replaces it once the settings are
        // read.
        playlistTextView.setTextAppearance(activity, R.style.PlaylistControlAppearanceEnabled);
    }

    private void initializeSlidingDrawer(Activity activity) {
        drawerHandle = activity.findViewById(R.id.music_setup_drawer_handle);

        slidingDrawer = (SlidingDrawer) activity.findViewById(R.id.musicSetupDrawer);
        slidingDrawer.setOnClickListener(this);
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerCloseListener(this);

        // Kept hidden until the constructor finds that no workout is ongoing.
        slidingDrawer.setVisibility(View.GONE);
    }

    private void setPlaylistNameDisplay(String name) {
        // Shown in upper case using the device's default locale, so "Running Mix" is displayed as
        // "RUNNING MIX".
        playlistTextView.setText(name.toUpperCase(Locale.getDefault()));
    }

    private void updateUiBasedOnSettings() {

        MusicSettings settings = integrationFeature.musicSettings;
        updateSliderEnabledness(settings.isMusicIntegrationEnabled());
        shuffleButton.setChecked(settings.isShuffleEnabled());

        setPlaylistNameDisplay(settings.getCurrentPlaylistName());
    }

    /**
     * Switches all dependent controls together: handle background, enabled state of the playlist
     * and shuffle buttons, the toggle's checked state and the label style. The on/off button
     * itself is never disabled, so music can always be switched back on.
     */
    private void updateSliderEnabledness(boolean isMusicOn) {

        if (isMusicOn) {
            drawerHandle.setBackgroundResource(R.drawable.music_setup_handle_on);
            playlistButton.setEnabled(true);
            shuffleButton.setEnabled(true);
            onOffButton.setChecked(true);
            playlistTextView.setTextAppearance(context, R.style.PlaylistControlAppearanceEnabled);
        } else {
            drawerHandle.setBackgroundResource(R.drawable.music_setup_handle_off);
            playlistButton.setEnabled(false);
            shuffleButton.setEnabled(false);
            onOffButton.setChecked(false);
            playlistTextView.setTextAppearance(context, R.style.PlaylistControlAppearanceDisabled);
        }

    }

    /**
     * Each reference is null-checked before it is cleared, so a repeated call only hides the
     * drawer again.
     */
    public void disconnect() {
        if (integrationFeature != null) {
            integrationFeature.setOnMusicPlayerChangedListener(null);
            integrationFeature = null;
        }
        slidingDrawer.setVisibility(View.GONE);
        // Removes any fade left by onZoomControlsVisibilityChanged, whose fill-after would
        // otherwise keep applying its final alpha.
        slidingDrawer.clearAnimation();

        if (mapView != null) {
            mapView.setOnZoomControlsVisibilityChangedListener(null);
            mapView = null;
        }

        autostartUiController = null;
    }

    /*
     * ======================================================================================================
     * Event handlers and UI change actions
     * ======================================================================================================
     */
    @Override
    public void onClick(View theClickedView) {
        if (onOffButton == theClickedView) {
            // toggleEnabledDisabledSetting returns the new state, which is passed straight to the
            // UI update so the controls match the stored setting.
            updateSliderEnabledness(integrationFeature.musicSettings.toggleEnabledDisabledSetting());
        } else if (shuffleButton == theClickedView) {
            // Only the stored setting is flipped here; the ToggleButton has already changed its
            // own checked state on click.
            integrationFeature.musicSettings.toggleShuffleSetting();
        } else if (playlistButton == theClickedView) {
            // The user's choice arrives later through onPlaylistSelected, which
            // initializePlaylistSelectionHelper registered as the listener.
            playlistSelectionHelper.showPlaylistPickerDialog();
        }
    }

    /**
     * A delegated event handler. This is called when map's zoom controls visibility changes
     * @param areZoomControlsVisible Whether the zoom controls are currently visible
     */
    @Override
    public void onZoomControlsVisibilityChanged(boolean areZoomControlsVisible) {
        if (areZoomControlsVisible) {
            // fadeOut leaves visibility unchanged and only animates alpha to zero over one second,
            // while fadeIn also sets the drawer VISIBLE.
            MusicUiUtils.fadeOut(slidingDrawer);
        } else {
            MusicUiUtils.fadeIn(slidingDrawer);
        }
    }

    /**
     * Event handler. When drawer opens, pause autostart controls.
     */
    @Override
    public void onDrawerOpened() {
        if (autostartUiController != null) {
            autostartUiController.pause();
        }
    }

    /**
     * Event handler. When drawer closes, restart autostart controls.
     */
    @Override
    public void onDrawerClosed() {
        if (autostartUiController != null) {
            autostartUiController.maybeStart();
        }
    }

    @Override
    public void onPlaylistSelected(long playlistId, String playlistName) {
        // The choice is persisted first, then the label is updated in the same upper-case form
        // that setPlaylistNameDisplay uses.
        savePlaylistToPreferences(playlistId, playlistName);
        playlistTextView.setText(playlistName.toUpperCase(Locale.getDefault()));
    }

    private void savePlaylistToPreferences(long playlistId, String playlistName) {
        Resources res = context.getResources();
        SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(res.getString(R.string.key_music_playlist_id), playlistId);
        editor.putString(res.getString(R.string.key_music_playlist_name), playlistName);
        // commit writes synchronously, so both values are stored before the label is updated.
        editor.commit();
    }

}
