/*
 * Subscribes to autopause, tracking-resumed, statistics-view and fullscreen events and funnels
 * each into one onTrackingScreenUiChanged callback, dropping the event details. It also answers
 * the state queries the drawer needs: right-edge placement, autopaused state and details-view
 * state, with fixed defaults when the autopause detector or statistics controller is absent.
 * disconnectListeners undoes each registration the constructor made and clears the references.
 * shouldPlaceTheDrawerOnRightEdgeOfScreen reads fullscreenButtonController, which
 * disconnectListeners sets to null.
 */
package com.solveren.android.exerciselogging.tracking.music.controls;

import com.solveren.android.exerciselogging.stats.StatisticsViewController;
import com.solveren.android.exerciselogging.tracking.TrackingActivityController;
import com.solveren.android.exerciselogging.tracking.TrackingController;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.tracking.autopause.AutopauseDetector;
import com.solveren.android.exerciselogging.tracking.map.TrackMapView;
import com.solveren.android.exerciselogging.uiutils.FullscreenButtonController;

/**
 * Centralizes the listening for events that require UI adjustments in the Tracking Screen
 * because of how they affect the sliding drawer for controlling music.
 */
class TrackingScreenUiChangedNotifier implements 
        StatisticsViewController.OnSwitchToStatisticsViewListener, 
        TrackingController.OnTrackingResumedListener, 
        AutopauseDetector.AutopauseListener, 
        FullscreenButtonController.OnFullscreenModeChangedListener {

    /**
     * Only one listener is held; a second setOnTrackingScreenUiChangedListener call replaces the
     * first.
     */
    public interface OnTrackingScreenUiChangedListener {
        void onTrackingScreenUiChanged();
    }

    private TrackingController trackingController;
    private FullscreenButtonController fullscreenButtonController;
    private AutopauseDetector autopauseDetector;
    private StatisticsViewController statisticsViewController;
    private OnTrackingScreenUiChangedListener onTrackingScreenUiChangedListener;

    public TrackingScreenUiChangedNotifier(
            WorkoutManager workoutManager,
            TrackingController trackingController,
            TrackMapView mapView, 
            FullscreenButtonController fullscreenButtonController,
            StatisticsViewController statisticsViewController, 
            TrackingActivityController trackingActivityController) {

        // The autopause detector is optional; without it isAutopaused always reports false.
        if (workoutManager.getAutopauseDetector() != null) {
            this.autopauseDetector = workoutManager.getAutopauseDetector();
            autopauseDetector.addAutopauseListener(this);
        }
    
        // The statistics controller is optional; without it isShowingStatsInDetailsView always
        // reports true.
        if (statisticsViewController != null) {
            this.statisticsViewController = statisticsViewController;
            this.statisticsViewController.setOnSwitchToStatsViewListener(this);
        }
    
        this.fullscreenButtonController = fullscreenButtonController;
        // The fullscreen and tracking controllers are dereferenced without checks, so both must be
        // non-null. Fullscreen and autopause use add and remove listener lists. The statistics and
        // tracking controllers take a single listener through a setter, so registering here
        // replaces whatever listener they held, and disconnecting sets theirs to null.
        this.fullscreenButtonController.addFullscreenModeChangedListener(this);
        
        this.trackingController = trackingController;
        this.trackingController.setOnTrackingResumedListener(this);
    }

    public void setOnTrackingScreenUiChangedListener(OnTrackingScreenUiChangedListener listener) {
        this.onTrackingScreenUiChangedListener = listener;
    }
    
    /**
     * With no listener set, incoming events are simply dropped.
     */
    private void notifyOnTrackingScreenUiChanged() {
        if (onTrackingScreenUiChangedListener != null) {
            onTrackingScreenUiChangedListener.onTrackingScreenUiChanged();
        }
    }

    @Override
    public void onAutopaused() {
        notifyOnTrackingScreenUiChanged();
    }

    @Override
    public void onAutoresumed() {
        notifyOnTrackingScreenUiChanged();
    }

    @Override
    public void onTrackingResumed() {
        notifyOnTrackingScreenUiChanged();
    }

    @Override
    public void onStatisticsViewStateChanged() {
        notifyOnTrackingScreenUiChanged();
    }

    @Override
    public void onFullscreenModeChanged(boolean isFullscreen) {
        // The isFullscreen argument is ignored; the listener re-queries the state through
        // shouldPlaceTheDrawerOnRightEdgeOfScreen.
        notifyOnTrackingScreenUiChanged();
    }

    boolean shouldPlaceTheDrawerOnRightEdgeOfScreen() {
        // Example: not fullscreen but stats in the details view gives true, which leads the
        // positioning helper to set a right margin of 0.
        return (fullscreenButtonController.isFullscreen() || isShowingStatsInDetailsView());
    }

    public boolean isAutopaused() {
        return autopauseDetector != null ? autopauseDetector.isAutopaused() : false;
    }

    public boolean isShowingStatsInDetailsView() {
        // Defaults to true without a statistics controller, which also makes
        // shouldPlaceTheDrawerOnRightEdgeOfScreen true in that case.
        return statisticsViewController != null ? statisticsViewController.isShowingStatsInDetailsView() : true;
    }

    /**
     * Each step is null-checked and clears its field, so calling this twice does no harm.
     */
    public void disconnectListeners() {
        if (statisticsViewController != null) {
            statisticsViewController.setOnSwitchToStatsViewListener(null);
            statisticsViewController = null;
        }
        
        if (trackingController != null) {
            trackingController.setOnTrackingResumedListener(null);
            trackingController = null;
        }
        
        if (fullscreenButtonController != null) {
            fullscreenButtonController.removeFullscreenModeChangedListener(this);
            fullscreenButtonController = null;
        }
        
        if (autopauseDetector != null) {
            autopauseDetector.removeAutopauseListener(this);
            autopauseDetector = null;
        }
    }
}
