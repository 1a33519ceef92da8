/*
 * Decides when the music drawer is shown and wires together the pieces that drive it. The
 * constructor takes the integration feature from the workout manager, creates the buttons
 * controller, a TrackingScreenUiChangedNotifier and a positioning helper that shares that
 * notifier, and registers itself for player, screen-change and zoom-control events. It then hides
 * the drawer and runs updateUi once. Player events go on to the buttons controller, info texts are
 * shown upper-cased and then faded out, and screen changes or zoom-control toggles re-evaluate
 * visibility and position. disconnect hides the drawer and unregisters the listeners this class
 * and its notifier installed.
 */
package com.solveren.android.exerciselogging.tracking.music.controls;

import android.app.Activity;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.stats.StatisticsViewController;
import com.solveren.android.exerciselogging.tracking.TrackingActivityController;
import com.solveren.android.exerciselogging.tracking.TrackingController;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.tracking.map.TrackMapView;
import com.solveren.android.exerciselogging.tracking.music.MusicIntegrationFeature;
import com.solveren.android.exerciselogging.tracking.music.MusicPlayerController;
import com.solveren.android.exerciselogging.tracking.music.MusicUiUtils;
import com.solveren.android.exerciselogging.uiutils.FullscreenButtonController;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.util.Locale;

/**
 * Listens for various UI events and displays a music player drawer in the right way.
 */
public class MusicDrawerController implements 
        TrackMapView.OnZoomControlsVisibilityChangedListener, 
        MusicPlayerController.OnMusicPlayerChangedListener, 
        TrackingScreenUiChangedNotifier.OnTrackingScreenUiChangedListener {
    
    /**
     * Delay and fade duration handed to MusicUiUtils.fadeOutAfterDelay each time a new info text
     * is shown.
     */
    private final static int DELAY_BEFORE_TEXT_INFO_FADE_OUT = 5000;
    private final static int DURATION_OF_TEXT_INFO_FADE_OUT = 2000;
    
    private MusicIntegrationFeature integrationFeature;
    private SlidingDrawer slidingDrawer;
    private TextView infoTextView;
    private MusicButtonsController musicButtonsController;
    private TrackMapView mapView;
    private TrackingScreenUiChangedNotifier uiEventListener;
    private MusicDrawerPositioningHelper positioningHelper;
    
    /**
     * Returns null when music is disabled, so callers must null-check the result before calling
     * disconnect or any other method on it.
     */
    public static MusicDrawerController maybeCreate(
            Activity parentActivity,
            WorkoutManager workoutManager,
            TrackingController trackingController,
            TrackMapView mapView,
            FullscreenButtonController fullscreenButtonController,
            StatisticsViewController statisticsViewController, TrackingActivityController trackingActivityController) {
        
        return workoutManager.getMusicIntegrationFeature().isMusicEnabled() ?
                new MusicDrawerController(
                        parentActivity, 
                        workoutManager , 
                        trackingController,
                        mapView, 
                        fullscreenButtonController, 
                        statisticsViewController, 
                        trackingActivityController) :
                null;
    }

    public MusicDrawerController(
            Activity parentActivity,
            WorkoutManager workoutManager,
            TrackingController trackingController,
            TrackMapView mapView,
            FullscreenButtonController fullscreenButtonController,
            StatisticsViewController statisticsViewController, TrackingActivityController trackingActivityController) {
        
        this.integrationFeature = workoutManager.getMusicIntegrationFeature();
        this.musicButtonsController = new MusicButtonsController(parentActivity, integrationFeature);
        // From here on, player events and info texts reach onMusicPlayerEvent and onMusicInfoText.
        integrationFeature.setOnMusicPlayerChangedListener(this);
        
        infoTextView = (TextView) parentActivity.findViewById(R.id.music_controls_infotextview);
        slidingDrawer = (SlidingDrawer) parentActivity.findViewById(R.id.music_controls_layout);
        // Starts hidden; the updateUi call at the end of the constructor makes it visible only if
        // shouldShowMusicSlider agrees.
        ViewUtils.setVisibilityIfChanged(slidingDrawer, false);
        
        uiEventListener = new TrackingScreenUiChangedNotifier(
                workoutManager,
                trackingController, 
                mapView, 
                fullscreenButtonController, 
                statisticsViewController,
                trackingActivityController);
        
        uiEventListener.setOnTrackingScreenUiChangedListener(this);
        
        // The helper receives the same notifier, so its margin decisions and this class's
        // visibility decision read the same screen state.
        positioningHelper = new MusicDrawerPositioningHelper(parentActivity, slidingDrawer, uiEventListener);
        
        // The map view may be null. In that case zoom controls count as not visible and no zoom
        // listener is registered.
        if (mapView != null) {
            mapView.setOnZoomControlsVisibilityChangedListener(this);
            this.mapView = mapView;
        }
        
        updateUi();
    }
    
    /**
     * Only ever makes the drawer visible and never hides it; hiding happens through the
     * zoom-control fade, onEmptyPlaylistDetected or disconnect. Before showing, it drops any
     * animation attached to the drawer, such as an earlier fade. The position is adjusted whether
     * or not the drawer is shown.
     */
    void updateUi() {
        if (shouldShowMusicSlider()) {
            musicButtonsController.updatePlayButton();
            slidingDrawer.setAnimation(null);
            slidingDrawer.setVisibility(View.VISIBLE);
        }
        
        positioningHelper.adjustDrawerPosition();
    }
    
    /**
     * The music controls are shown only during an ongoing workout, and then only when the stats are
     * shown in the details view or the zoom controls are not visible.
     */
    private boolean shouldShowMusicSlider() {
        // Example: with an ongoing workout, stats not in the details view and zoom controls
        // visible, this gives false; hide the zoom controls and it gives true. Without a
        // statistics controller the notifier reports the details view as true, so the drawer shows
        // whenever a workout is ongoing.
        return 
                WorkoutManager.hasOngoingWorkout() && 
                (uiEventListener.isShowingStatsInDetailsView() || !areZoomControlsVisible());
    }
    
    public void disconnect() {
        // Hidden first so nothing stays on screen once the references below are cleared.
        slidingDrawer.setVisibility(View.GONE);
        if (integrationFeature != null) {
            integrationFeature.setOnMusicPlayerChangedListener(null);
            integrationFeature = null;
        }
        
        musicButtonsController.disconnectIntegrationFeature();
        
        if (mapView != null) {
            mapView.setOnZoomControlsVisibilityChangedListener(null);
            mapView = null;
        }
        
        uiEventListener.disconnectListeners();
    }
    
    private boolean areZoomControlsVisible() {
        // Without a map view the zoom controls are treated as hidden, which lets
        // shouldShowMusicSlider return true.
        return mapView != null && mapView.getZoomControls().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onMusicPlayerEvent(MusicPlayerController.OnMusicPlayerChangedListener.Event event) {
        musicButtonsController.onMusicPlayerEvent(event);
    }
    
    @Override
    public void onMusicInfoText(String info) {
        // A null text only raises a debug assertion and leaves the text view and its visibility
        // unchanged.
        if (info != null) {
            // Upper-cased with the default locale; the fade-out call that follows hides the text
            // again after the configured delay.
            infoTextView.setText(info.toUpperCase(Locale.getDefault()));
            infoTextView.setVisibility(View.VISIBLE);
            MusicUiUtils.fadeOutAfterDelay(infoTextView, DELAY_BEFORE_TEXT_INFO_FADE_OUT, DURATION_OF_TEXT_INFO_FADE_OUT);
        } else {
            DebugUtils.assertError("Requested to show a null string.");
        }
    }
    
    @Override
    public void onTrackingScreenUiChanged() {
        // Reflect the changes in the UI of the tracking screen.
        updateUi();
    }

    @Override
    public void onEmptyPlaylistDetected() {
        // No playable title was detected, so hide the drawer.
        slidingDrawer.setVisibility(View.GONE);
    }

    @Override
    public void onZoomControlsVisibilityChanged(boolean areZoomControlsVisible) {
        // Three cases: zoom controls shown with music enabled fades the drawer out; zoom controls
        // hidden with music enabled repositions the drawer, fades it in and asks the feature to
        // show the current song info; music disabled hides the drawer at once.
        if (areZoomControlsVisible && integrationFeature.isMusicEnabled()) {
            MusicUiUtils.fadeOut(slidingDrawer);
        } else if (integrationFeature.isMusicEnabled()) {
            positioningHelper.adjustDrawerPosition();
            MusicUiUtils.fadeIn(slidingDrawer);
            integrationFeature.showCurrentSongInfo();
        } else {
            slidingDrawer.setVisibility(View.GONE);
        }
    }
}
