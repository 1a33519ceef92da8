/*
 * Displays one saved workout with a map, a statistics sidebar or details view, a speed graph,
 * split times and menu actions. After the first render, onLayoutDone either uses the static
 * completedTrack, when the intent flag is set, or starts a TrackLoaderTask for the intent's
 * exercise number. Both paths end in setupAfterTrackWasLoaded, which builds the track display and
 * the remaining controllers. Until then trackDisplayActivityHelper, editStatisticsController,
 * splitTimesController and sharingButtonController are null, so the menu and fullscreen callbacks
 * check for null. The static completedTrack is cleared after use and in onDestroy.
 */
package com.solveren.android.exerciselogging.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.debug.TrackDebugController;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.Track;
import com.solveren.android.exerciselogging.restore.RestoredWorkoutInfoDialogController;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.EditStatisticsController;
import com.solveren.android.exerciselogging.stats.StatisticsDetailsView;
import com.solveren.android.exerciselogging.stats.StatisticsSidebarView;
import com.solveren.android.exerciselogging.stats.StatisticsViewController;
import com.solveren.android.exerciselogging.tracking.TrackDisplayActivityHelper;
import com.solveren.android.exerciselogging.tracking.TrackingActivityCommon;
import com.solveren.android.exerciselogging.tracking.graphs.SpeedGraphController;
import com.solveren.android.exerciselogging.uiutils.FullscreenButtonController;
import com.solveren.android.exerciselogging.uiutils.memoryleaks.MapMemoryLeakUtils;
import com.solveren.android.exerciselogging.upload.ExerciseSenderService;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseMapActivity;
import com.solveren.wlc.ui.base.MenuUtils;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.util.Date;

/**
 * Shows either a selected saved exercise or the last completed exercise.
 *
 */
public class HistoryDetailsActivity extends BaseMapActivity implements ViewUtils.OnLayoutDoneListener,
        TrackLoaderTask.OnTrackLoadedListener, FullscreenButtonController.OnFullscreenModeChangedListener {
    private static final String TAG = "HistoryDetailsActivity";

    public static final String USE_COMPLETED_TRACK = "useCompletedTrack";
    public static final String BACK_FINISH_ACTIVITY_EXTRA = "BACK_FINISH_ACTIVITY";
    public static final String EXERCISE_NUMBER_EXTRA = "EXERCISE_NUMBER";

    public static final String INTENT_EXTRA_GO_BACK_TO_LOGBOOK = "INTENT_EXTRA_GO_BACK_TO_LOGBOOK";

    private static final int DONE_MENU_ID = 0;
    private static final int DELETE_EXERCISE_MENU_ID = 2;
    private static final int EDIT_STATISTICS_MENU_ID = 3;
    private static final int MAP_MODE_MENU_ITEM_ID = 4;
    private static final int RESEND_EXERCISE_MENU_ID = 5;
    private static final int SHARE_TRACK_MENU_ID = 6;
    private static final int SHOW_GRAPH_MENU_ID = 7;
    private static final int SHOW_SPLITS_MENU_ID = 8;

    /**
     * Read only when the intent also carries USE_COMPLETED_TRACK as true; it is reset to null
     * after use and on destroy, so a stale workout does not linger.
     */
    public static Exercise completedTrack = null;
    /**
     * Bundle key that records whether the details view was showing, restored in onCreate.
     */
    static final String INSTANCE_SHOWING_STATS_VIEW = "InstanceShowingStatisticsView";

    private TrackDisplayActivityHelper trackDisplayActivityHelper = null;
    private StatisticsViewController statisticsViewController;

    private TrackDebugController trackDebugController;
    private SpeedGraphController speedGraphController;
    private FullscreenButtonController fullscreenButtonController;
    private TrackLoaderTask trackLoaderTask;

    /**
     * Set after loading when the exercise type cannot track distance by GPS; it drives the
     * indoor-map warning and hides the map-mode menu item.
     */
    private boolean shouldNotShowMap = false;
    private SplitTimesController splitTimesController;
    private ActivityDecorator decorator;
    private EditStatisticsController editStatisticsController;
    private SharingButtonController sharingButtonController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed as the post-render callback, so loading the track starts in
        // onLayoutDone, after the first layout.
        decorator = new ActivityDecorator(this)
                .setTitle(R.string.top_bar_workout)
                .requestOneTimePostRenderCallback(this)
                .setupContentLayout(R.layout.track_info_screen);

        StatisticsSidebarView statisticsSidebarView = (StatisticsSidebarView) findViewById(R.id.statistics_sidebar);
        StatisticsDetailsView statisticsDetailsView = (StatisticsDetailsView) findViewById(R.id.statistics_large_view);
        statisticsViewController = new StatisticsViewController(statisticsSidebarView, statisticsDetailsView, null, null);
        statisticsViewController.initializeDisplay();
        speedGraphController = SpeedGraphController.createForStaticSpeedGraph(this);
        fullscreenButtonController = new FullscreenButtonController(this, decorator);
        fullscreenButtonController.addFullscreenModeChangedListener(this);
        // Restores the details-or-sidebar choice after recreation; shouldNotShowMap is still false
        // here, so the sidebar path hides the indoor warning.
        showDetailedStatisticsView(wasShowingStatisticsScreen(savedInstanceState));
    }

    private boolean hasCompletedTrack() {
        // Both the static exercise and the intent flag are required, so a leftover static exercise
        // is not shown for an entry opened from elsewhere.
        return completedTrack != null && getIntent().getBooleanExtra(USE_COMPLETED_TRACK, false);
    }

    private void setupAfterTrackWasLoaded(Exercise exercise, boolean justFinishedTracking) {
        findViewById(R.id.loading_track_progress_bar).setVisibility(View.GONE);
        // Created even for a null exercise, because updateHistoryTrackDrawingArea below uses it
        // unconditionally.
        trackDisplayActivityHelper = TrackDisplayActivityHelper.createWithDisplayMode(this,
                UserSettings.TrackDisplayMode.DISPLAY_TRACK_ON_MAP, true, true);
        if (exercise == null) {
            // With nothing loaded, the restored-workout dialog is shown instead of any track
            // views.
            new RestoredWorkoutInfoDialogController(this).showDialogAndFinish();
        } else {
            final Track track = exercise.getTrack();
            if (LocalConfigurationFlags.DEBUG_USER) {
                trackDebugController = new TrackDebugController(this, exercise);
            }
            DebugUtils.debugLog(TAG, "NumTrackPoints: " + String.valueOf(track.getNumTrackPoints()));
            statisticsViewController.renderOnce(exercise);
            editStatisticsController = new EditStatisticsController(exercise);
            trackDisplayActivityHelper.updateTrackViewSwitcher(exercise);
            trackDisplayActivityHelper.renderTrack(exercise);
            setTitle(exercise);
            speedGraphController.setStaticExercise(exercise);
            splitTimesController = new SplitTimesController(track, this);
            // For example, an exercise type that cannot use GPS for distance sets this to true, so
            // no map mode is offered and the indoor warning can show.
            shouldNotShowMap = !exercise.getSettings().getExerciseType().canUseGpsToTrackDistance();

            // Sends a touch event to the map view once the track is rendered.
            MotionEvent doNothingEvent = MotionEvent.obtain(100, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 20f, 20f, 0);
            trackDisplayActivityHelper.getTrackMapView().dispatchTouchEvent(doNothingEvent);

            sharingButtonController = new SharingButtonController(this, exercise);
            // The share dialog opens by itself only for a workout that has just been completed.
            if (hasCompletedTrack()) {
                sharingButtonController.maybeShowShareDialog();
            }

            // Runs when the track has zero GPS points: a just-finished GPS-capable workout gets
            // the warning; otherwise the details view replaces the empty map.
            if (doesTrackHaveNoPointsButPedometerData(track)) {
                if (justFinishedTracking && !shouldNotShowMap) {
                    new GpsNotFoundHistoryWarningController(this).showWarning();
                } else {
                    showDetailedStatisticsView(true);
                }
            }
        }
        // The options menu is invalidated so that items depending on the controllers created above
        // are added.
        updateHistoryTrackDrawingArea();
        invalidateOptionsMenu();
    }

    private void setTitle(Exercise exercise) {
        final Date startDate = new Date(exercise.getExerciseInfo().startTime);
        // Combines the locale's medium date and its time format for the workout's start, separated
        // by a space.
        final String title = String.format("%s %s",
                DateFormat.getMediumDateFormat(this).format(startDate),
                DateFormat.getTimeFormat(this).format(startDate));
        // Falls back to the activity's own title when no decorator is set.
        if (this.decorator != null) {
            this.decorator.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    private void updateHistoryTrackDrawingArea() {
        boolean isFullscreen = fullscreenButtonController.isFullscreen();

        // Fixed dp sizes are converted to pixels for the current screen density.
        final int SIDEBAR_WIDTH = DensityUtils.dipXToPx(72);
        final int HEADER_VIEW_HEIGHT = DensityUtils.dipYToPx(58);
        final int MENUBAR_HEIGHT = DensityUtils.dipYToPx(45);
        final int STATUSBAR_HEIGHT = DensityUtils.dipYToPx(25);
        final int TRACK_DRAWING_AREA_MARGIN = DensityUtils.dipXToPx(5);

        // Outside fullscreen the right margin is the 72dp sidebar and the bottom margin is 25dp
        // plus 45dp, that is 70dp; in fullscreen only the 25dp status bar is kept at the bottom,
        // and the header's 58dp is always kept at the top.
        int rightMargin = 0;
        int bottomMargin = STATUSBAR_HEIGHT;
        if (!isFullscreen) {
            rightMargin += SIDEBAR_WIDTH;
            bottomMargin += MENUBAR_HEIGHT;
        }

        Rect trackDisplayableArea = new Rect(0, HEADER_VIEW_HEIGHT,
                DensityUtils.SCREEN_WIDTH - rightMargin, DensityUtils.SCREEN_HEIGHT - bottomMargin);

        trackDisplayActivityHelper.setTrackDrawingArea(trackDisplayableArea, TRACK_DRAWING_AREA_MARGIN);
    }

    private boolean doesTrackHaveNoPointsButPedometerData(Track track) {
        // A null track counts as having points, so no warning or view switch happens.
        return track != null && track.getNumTrackPoints() == 0;
    }

    private boolean wasShowingStatisticsScreen(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean(INSTANCE_SHOWING_STATS_VIEW, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is cancelled before its resources are released, so a late result does not
        // reach a destroyed activity.
        if (trackLoaderTask != null) {
            trackLoaderTask.cancel(true);
            trackLoaderTask.releaseResources();
        }
        if (trackDisplayActivityHelper != null) {
            trackDisplayActivityHelper.releaseAllResources();
        }
        // Cleared so the static field does not keep this workout after the screen is gone.
        completedTrack = null;
        statisticsViewController.releaseResources();
        speedGraphController.releaseResources();

        MapMemoryLeakUtils.cleanupMapActivity(this, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the details view choice survives recreation.
        outState.putBoolean(INSTANCE_SHOWING_STATS_VIEW, statisticsViewController.isShowingStatsInDetailsView());
        super.onSaveInstanceState(outState);
    }

    private void showDetailedStatisticsView(boolean show) {
        if (show) {
            statisticsViewController.onSwitchToDetailsView();
            // The details view always hides the indoor warning; the sidebar shows it only when
            // there is no map to show.
            showIndoorMapWarning(false);
        } else {
            statisticsViewController.onSwitchToSidebarView();
            showIndoorMapWarning(shouldNotShowMap);
        }
    }

    private void showIndoorMapWarning(boolean show) {
        if (show) {
            final TextView tv = (TextView) findViewById(R.id.indoor_map_warning_tv);
            tv.setText(getString(R.string.indoor_map_history_details_warning_text));
            // The text is set before the warning is shown, and it is shown only when
            // shouldNotShowMap is true.
            TrackingActivityCommon.showIndoorMapWarning(shouldNotShowMap, this);
        } else {
            TrackingActivityCommon.showIndoorMapWarning(false, this);
        }
    }

    protected boolean isRouteDisplayed() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // When opened with this extra, Back closes the screen directly; otherwise the default
            // handling applies.
            if (getIntent().hasExtra(INTENT_EXTRA_GO_BACK_TO_LOGBOOK)) {
                finishHistoryActivity();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void finishHistoryActivity() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves any edited exercise note whenever the screen leaves the foreground.
        statisticsViewController.saveTrackIfExerciseNoteChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem doneItem = menu.add(0, HistoryDetailsActivity.DONE_MENU_ID, 0, getString(R.string.history_done));
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Before the track loads the controller is null, so the share item appears only after
        // setup invalidates the menu.
        if (sharingButtonController != null && sharingButtonController.canShowShareDialog()) {
            menu.add(0, HistoryDetailsActivity.SHARE_TRACK_MENU_ID, 0, getString(R.string.menu_share_track));
        }
        menu.add(0, HistoryDetailsActivity.RESEND_EXERCISE_MENU_ID, 2, getString(R.string.menu_resend_track));
        menu.add(0, HistoryDetailsActivity.DELETE_EXERCISE_MENU_ID, 3, getString(R.string.history_delete_workout));
        menu.add(0, HistoryDetailsActivity.SHOW_SPLITS_MENU_ID, 4, getString(R.string.history_show_splits));
        menu.add(0, HistoryDetailsActivity.SHOW_GRAPH_MENU_ID, 5, getString(R.string.history_show_graph));
        // Debug items are added only when both the flag is set and a debug controller was created
        // for a debug user.
        if (LocalConfigurationFlags.ENABLE_MENU_FILTER_HISTORY && trackDebugController != null) {
            trackDebugController.createOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!shouldNotShowMap) {
            // onPrepareOptionsMenu runs each time the menu opens, so findItem keeps the map-mode
            // item from being added twice.
            if (trackDisplayActivityHelper != null && menu.findItem(MAP_MODE_MENU_ITEM_ID) == null) {
                TrackDisplayActivityHelper.createMapModeMenuItem(menu, MAP_MODE_MENU_ITEM_ID, trackDisplayActivityHelper);
            }
        }
        if (editStatisticsController != null) {
            // Same guard as for map mode; the edit item is added only once, and only after
            // loading.
            if (menu.findItem(EDIT_STATISTICS_MENU_ID) == null) {
                menu.add(0, HistoryDetailsActivity.EDIT_STATISTICS_MENU_ID, 1, getString(R.string.menu_edit_statistics));
            }
        }
        MenuUtils.styleOverflowMenuItems(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent intent = getIntent();
        // Falls back to position 0 when the extra is missing, and that position is then used for
        // delete and resend.
        final int exerciseNum = intent.getIntExtra(EXERCISE_NUMBER_EXTRA, 0);
        switch (item.getItemId()) {
            case DONE_MENU_ID:
                finishHistoryActivity();
                break;
            case DELETE_EXERCISE_MENU_ID:
                // true finishes this screen after a confirmed delete.
                DeleteConfirmationHelper.showDeleteExerciseDialog(this, exerciseNum, true);
                break;
            case SHOW_SPLITS_MENU_ID:
                if (splitTimesController != null) {
                    splitTimesController.showSplitTimes();
                }
                break;
            case SHOW_GRAPH_MENU_ID:
                speedGraphController.openGraphView();
                break;
            case EDIT_STATISTICS_MENU_ID:
                // Not null here because this item is only added once editStatisticsController
                // exists.
                editStatisticsController.switchToEditStatisticsActivity(this);
                break;
            case RESEND_EXERCISE_MENU_ID:
                final Context appContext = getApplicationContext();
                ExerciseSenderService.sendSingleExercise(appContext, exerciseNum, false);
                break;
            case SHARE_TRACK_MENU_ID:
                // Not null here because the share item is only added when the controller exists.
                sharingButtonController.maybeShowShareDialog();
                break;
            default:
                break;
        }
        // Every choice, handled or not, still goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLayoutDone(View root) {
        if (hasCompletedTrack()) {
            setupAfterTrackWasLoaded(completedTrack, true);
            // Cleared so the handed-over workout is used only once.
            completedTrack = null;
        } else {
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_track_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            final Intent intent = getIntent();
            final int exerciseNumber = intent.getIntExtra(HistoryDetailsActivity.EXERCISE_NUMBER_EXTRA, 0);
            trackLoaderTask = new TrackLoaderTask(this, this, exerciseNumber);
            // The result comes back through onTrackLoaded, which runs the same setup with
            // justFinishedTracking set to false.
            trackLoaderTask.executeInParallel();
        }
    }

    @Override
    public void onTrackLoaded(final Exercise loadedExercise) {
        setupAfterTrackWasLoaded(loadedExercise, false);
    }

    @Override
    public void onFullscreenModeChanged(boolean isFullscreen) {
        // Fullscreen changes before loading are ignored, because the helper does not exist yet.
        if (trackDisplayActivityHelper != null) {
            updateHistoryTrackDrawingArea();
        }
    }
}
