/*
 * Switches the tracking screen between a GPS meter button and a searching progress bar with a
 * not-found warning, for exercise types that can use GPS to track distance. startUpdates
 * subscribes to CurrentLocation for all providers and starts a timer that calls updateUi every 1.5
 * seconds, so both incoming fixes and timer ticks re-evaluate the views from
 * GpsNotFoundController's waiting state. stopUpdates unsubscribes and stops the timer, and
 * updateVisibility hides all GPS views when the exercise does not use GPS.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.app.Activity;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.autostart.AutostartUiController;
import com.lorbebex.common.android.utils.UiTimer;

public class GpsStatusViewsController implements CurrentLocation.OnLocationChangedListener {

    /**
     * While false, updateUi does nothing, so views hidden by hideAllGpsUi stay hidden.
     */
    private boolean isGpsExercise;
    private UpdateTask updateTask;

    private GpsMeterButtonController gpsMeterButtonController;
    private GpsNotFoundController gpsNotFoundController;

    private CurrentLocation currentLocation;

    public GpsStatusViewsController(Activity parentActivity, AutostartUiController autostartUiController) {
        UserSettings userSettings = new UserSettings(parentActivity.getApplicationContext());
        gpsMeterButtonController = new GpsMeterButtonController(parentActivity, autostartUiController, userSettings);
        gpsNotFoundController = new GpsNotFoundController(parentActivity);
        // Initial state comes from user settings; the waiting clock is reset and all views start
        // hidden until the first update.
        isGpsExercise = userSettings.getExerciseType().canUseGpsToTrackDistance();
        gpsNotFoundController.resetWaitingTimeAndFlags();
        hideAllGpsUi();
    }

    public void updateVisibility(boolean isGpsExercise) {
        this.isGpsExercise = isGpsExercise;

        if(isGpsExercise) {
            updateUi();
        } else {
            hideAllGpsUi();
        }
    }

    private void hideAllGpsUi() {
        gpsNotFoundController.hideAllViews();
        gpsMeterButtonController.setVisibility(false);
    }

    public void startUpdates(CurrentLocation currentLocation) {
        this.currentLocation = currentLocation;
        currentLocation.addOnLocationChangedListenerForAllProviders(this);
        // Restarting the waiting time here makes the not-found timeout count from this start, not
        // from construction.
        gpsNotFoundController.resetWaitingTimeAndFlags();
        updateTask = new UpdateTask(this);
        updateTask.start();
    }

    public void stopUpdates(CurrentLocation currentLocation) {
        this.currentLocation = null;
        currentLocation.removeOnLocationChangedListener(this);
        if(updateTask != null) {
            updateTask.stop();
            updateTask = null;
        }
    }

    @Override
    public void onLocationChanged(CompactLocation newLocation) {
        // Only GPS fixes mark a GPS point as received; fixes from other providers still refresh
        // the UI but cannot make the meter button appear.
        if(newLocation.isGpsProvider()) {
            gpsNotFoundController.onGpsPointReceived();
        }
        updateUi();
    }

    @Override
    public boolean requiresLocationFiltering() {
        // Unfiltered fixes are wanted so that any GPS point, however inaccurate, ends the
        // searching state.
        return false;
    }

    public void updateUi() {
        if(isGpsExercise) {
            // Three outcomes: waited too long gives the progress bar plus the warning, shown only
            // once; a point received in time gives the meter button, refreshed from
            // currentLocation; neither gives the progress bar alone.
            boolean waitedTooLongForGps = gpsNotFoundController.waitedTooLongForGps();

            showEitherGpsMeterButtonOrSearchingGpsProgressbar(waitedTooLongForGps);

            if(waitedTooLongForGps){
                gpsNotFoundController.showWarningMessageIfNotYetShown();
            } else if(gpsNotFoundController.wasAnyGpsPointReceived() && currentLocation != null) {
                gpsMeterButtonController.updateGpsButton(currentLocation);
            }

        }
    }

    private void showEitherGpsMeterButtonOrSearchingGpsProgressbar(boolean waitedTooLongForGps) {
        // A received point is not enough on its own: if the timeout has already passed, the
        // progress bar is still shown.
        boolean shouldShowGpsMeterButton = gpsNotFoundController.wasAnyGpsPointReceived() && !waitedTooLongForGps;
        if(shouldShowGpsMeterButton){
            gpsMeterButtonController.setVisibility(true);
            gpsNotFoundController.hideAllViews();
        } else {
            gpsMeterButtonController.setVisibility(false);
            gpsNotFoundController.showRotatingProgressBar();
        }
    }

    /**
     * Static and holding only the controller it is given; ticks continue until stop() is called.
     */
    static class UpdateTask implements Runnable {

        private static final int PERIOD = 1500;

        private UiTimer timer = new UiTimer();

        private final GpsStatusViewsController gpsStatusViewsController;

        public UpdateTask(GpsStatusViewsController gpsStatusViewsController) {
            this.gpsStatusViewsController = gpsStatusViewsController;
        }

        public void start() {
            // PERIOD is passed as both the delay and the repeat argument, so the first refresh
            // also comes 1.5 seconds after start.
            timer.schedule(this, PERIOD, PERIOD);
        }

        public void stop() {
            timer.stop();
        }

        @Override
        public void run() {
            gpsStatusViewsController.updateUi();
        }
    }



    public void onWorkoutStarted() {
        gpsNotFoundController.updateWarningMessageLayoutPosition();
    }
}
