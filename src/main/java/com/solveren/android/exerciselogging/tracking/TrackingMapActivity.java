/*
 * Builds the workout screen's controllers in onCreate, then binds to the tracking service from
 * onResume to onPause. On connection, it shares the service's workout manager with those
 * controllers. When a workout starts, or is found running on connect, it switches them to live
 * display and attaches the track renderer. On disconnect or finish, it detaches everything again.
 * The workoutManager field is non-null only between a connection and its release; onWorkoutStarted
 * and onWorkoutAboutToFinish rely on that.
 */
package com.solveren.android.exerciselogging.tracking;

import android.os.Bundle;
import android.view.Menu;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsDetailsView;
import com.solveren.android.exerciselogging.stats.StatisticsSidebarView;
import com.solveren.android.exerciselogging.stats.StatisticsViewController;
import com.solveren.android.exerciselogging.tracking.autostart.AutostartUiController;
import com.solveren.android.exerciselogging.tracking.location.GpsStatusViewsController;
import com.solveren.android.exerciselogging.uiutils.FullscreenButtonController;
import com.solveren.android.exerciselogging.uiutils.memoryleaks.MapMemoryLeakUtils;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseMapActivity;
import com.lorbebex.resources.R;

/**
 * The workout screen: the track on the map, live statistics and the start, pause and stop
 * controls. The workout itself lives in TrackingService, to which this screen binds while shown.
 */
public class TrackingMapActivity extends BaseMapActivity implements TrackingServiceConnection.OnTrackingServiceConnectionListener {
    /**
     * Used both to create the map mode item and to check whether it already exists.
     */
    private static final int MAP_MODE_MENU_ITEM_ID = 1;

    private TrackDisplayActivityHelper trackDisplayActivityHelper;
    private StatisticsViewController statisticsViewController;
    private FullscreenButtonController fullscreenButtonController;
    private TrackingController trackingController;
    private AutostartUiController autostartUiController;
    private GpsStatusViewsController gpsStatusViewsController;
    private TrackingActivityController trackingActivityController;
    private TrackingServiceConnection trackingServiceConnection;
    private WorkoutManager workoutManager;
    private UserSettings userSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decorator is kept only long enough to hand it to the fullscreen controller.
        ActivityDecorator decorator = new ActivityDecorator(this)
                .setTitle(R.string.top_bar_workout)
                .setupContentLayout(R.layout.tracking_screen);
        userSettings = new UserSettings(getApplicationContext());

        // The map helper is created first, because the statistics controller needs its map view
        // and renderer.
        trackDisplayActivityHelper = TrackDisplayActivityHelper.createWithDisplayMode(this,
                UserSettings.TrackDisplayMode.DISPLAY_TRACK_ON_MAP, true, false);
        StatisticsSidebarView statisticsSidebarView = (StatisticsSidebarView) findViewById(R.id.statistics_sidebar);
        StatisticsDetailsView statisticsDetailsView = (StatisticsDetailsView) findViewById(R.id.statistics_large_view);
        // Both statistics views must be in the tracking_screen layout set above, or the casts
        // yield null.
        statisticsViewController = new StatisticsViewController(statisticsSidebarView, statisticsDetailsView,
                trackDisplayActivityHelper.getTrackMapView(), trackDisplayActivityHelper.getTrackRenderer());
        fullscreenButtonController = new FullscreenButtonController(this, decorator);
        trackingController = new TrackingController(this);
        // The order of construction matters: the autostart controller needs the tracking
        // controller, the GPS views need the autostart controller, and the activity controller
        // needs all of them.
        autostartUiController = new AutostartUiController(trackingController);
        gpsStatusViewsController = new GpsStatusViewsController(this, autostartUiController);
        trackingActivityController = new TrackingActivityController(this, fullscreenButtonController,
                statisticsViewController, autostartUiController, gpsStatusViewsController);
        // Only created here; the service is bound later, in onResume.
        trackingServiceConnection = new TrackingServiceConnection(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is bound only while the screen is in the foreground; the workout keeps
        // running in the service while unbound.
        trackingServiceConnection.connect();
    }

    @Override
    protected void onPause() {
        // The service is released before super.onPause, pairing with the connect in onResume.
        trackingServiceConnection.disconnect();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Controllers and map resources are released only after all service listeners have been
        // detached in onPause.
        trackingActivityController.releaseResources();
        trackDisplayActivityHelper.releaseAllResources();
        MapMemoryLeakUtils.cleanupMapActivity(this, null);
    }

    @Override
    public void onTrackingServiceConnected(TrackingService trackingService) {
        // This sets the field that onWorkoutStarted and releaseWorkoutManager depend on.
        workoutManager = trackingService.getWorkoutManager();
        // Attaching it also subscribes to autopause and updates the control bar to the manager's
        // current state.
        trackingController.setWorkoutManager(workoutManager);
        trackingActivityController.onServiceConnected();
        // The last known location is passed so the GPS views can show it at once, before any new
        // fix arrives.
        gpsStatusViewsController.startUpdates(workoutManager.getLocationSensorManager().getCurrentLocation());
        // Autostart display starts here, but onWorkoutStarted below stops it again if a workout is
        // already under way.
        autostartUiController.initializeDisplayAndStartUpdates(workoutManager, this, userSettings);
        // A workout can already exist when the screen reopens while the service kept recording; it
        // is then shown live straight away.
        if (workoutManager.getCurrentWorkout() != null) {
            onWorkoutStarted();
        }
    }

    @Override
    public void onTrackingServiceAboutToDisconnect(TrackingService trackingService) {
        releaseWorkoutManager();
    }

    @Override
    public void onTrackingServiceUnexpectedlyDisconnected() {
        // Both disconnect paths share one release, which is guarded against a second run.
        releaseWorkoutManager();
    }

    private void releaseWorkoutManager() {
        // Makes release a no-op before any connection, or when both disconnect callbacks arrive.
        if (workoutManager == null) {
            return;
        }
        trackingActivityController.onServiceAboutToDisconnect();
        autostartUiController.stopUpdating();
        autostartUiController.releaseResources();
        // Uses the manager before the field is cleared below; clearing it first would make these
        // calls throw.
        gpsStatusViewsController.stopUpdates(workoutManager.getLocationSensorManager().getCurrentLocation());
        trackDisplayActivityHelper.unregisterTrackRenderer(workoutManager.getCurrentWorkout());
        // Passing null detaches the autopause listener and makes the control buttons ignore taps.
        trackingController.setWorkoutManager(null);
        workoutManager = null;
    }

    /**
     * A workout began (or was already running when the screen connected): show it live.
     */
    void onWorkoutStarted() {
        // Once a workout runs, the autostart countdown is no longer needed.
        autostartUiController.stopUpdating();
        gpsStatusViewsController.onWorkoutStarted();
        trackingActivityController.onWorkoutStarted(workoutManager);
        // The renderer is registered and then the existing track is drawn, so points recorded
        // before this screen connected appear too. A current workout must exist here, or these
        // calls throw.
        trackDisplayActivityHelper.registerTrackRenderer(workoutManager.getCurrentWorkout());
        trackDisplayActivityHelper.renderTrack(workoutManager.getCurrentWorkout().getExerciseRecorder().getExercise());
    }

    /**
     * Called from the stop handler before the workout is finished, so the renderer is detached
     * while the workout still exists.
     */
    void onWorkoutAboutToFinish() {
        trackDisplayActivityHelper.unregisterTrackRenderer(workoutManager.getCurrentWorkout());
        trackingActivityController.onServiceAboutToDisconnect();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is shown; this check keeps the map mode
        // item from being added again.
        if (menu.findItem(MAP_MODE_MENU_ITEM_ID) == null) {
            TrackDisplayActivityHelper.createMapModeMenuItem(menu, MAP_MODE_MENU_ITEM_ID, trackDisplayActivityHelper);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Always true, since this screen shows a track on the map.
     */
    protected boolean isRouteDisplayed() {
        return true;
    }
}
