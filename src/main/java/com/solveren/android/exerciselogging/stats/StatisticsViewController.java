/*
 * Coordinates two statistics displays, a compact sidebar and a fuller details view, and keeps one
 * StatisticsRenderer bound to whichever view is visible. The views call back into this controller
 * through the two listener interfaces it implements. Each switch stops the old renderer, builds
 * one for the target view and toggles the visibility of the views, map and track overlay. It then
 * re-attaches either live workout data (startUpdates) or a saved exercise (renderOnce), so the new
 * renderer shows the same data. Leaving the details view first saves an edited note, and
 * releaseResources nulls the views and renderer for good.
 */
package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.MapView;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.manualinput.ExerciseNoteController;
import com.solveren.android.exerciselogging.pedometer.Pedometer;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.renderers.StatisticsDetailsRenderer;
import com.solveren.android.exerciselogging.stats.renderers.StatisticsRenderer;
import com.solveren.android.exerciselogging.stats.renderers.StatisticsSidebarRenderer;
import com.solveren.android.exerciselogging.tracking.ExerciseSupervisor;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.tracking.map.TrackRenderer;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

/**
 * The StatisticsViewController class manages the statistics display during exercises and controls the switching between the sidebar
 * statistics view and the details statistics view.
 */
public class StatisticsViewController implements StatisticsDetailsView.DetailsViewListener, StatisticsSidebarView.SidebarViewListener {

    /**
     * Both views are set once in the constructor and set to null by releaseResources, after which
     * methods that touch them would meet null fields.
     */
    private StatisticsSidebarView statisticsSidebarView;
    private StatisticsDetailsView statisticsDetailsView;

    /**
     * Set by renderOnce; while non-null, each view switch re-renders this saved exercise, and
     * saveTrackIfExerciseNoteChanged has a target for the note.
     */
    private Exercise exercise;
    /**
     * Set by startUpdates and cleared by stopUpdates and releaseResources; while non-null,
     * switchToView restarts live updates on the new renderer.
     */
    private WorkoutManager workoutManager;

    /**
     * Replaced on every switch; its concrete type is what isShowingStatsInDetailsView reports.
     */
    private StatisticsRenderer statisticsRenderer;
    private final MapView mapView;
    private final TrackRenderer trackRenderer;

    private OnSwitchToStatisticsViewListener onSwitchToStatsViewListener;
    /**
     * When true, switchToView never makes the sidebar visible again.
     */
    private boolean sidebarAlwaysHidden;
    private final UserSettings userSettings;
	/**
	 * Created only when switching to a details view that is not dynamic, and replaced on each such
	 * switch; it stays set after returning to the sidebar.
	 */
	private ExerciseNoteController exerciseNoteController;

    public StatisticsViewController(StatisticsSidebarView statisticsSidebar, StatisticsDetailsView statisticsDetailsView, MapView mapView, TrackRenderer trackRenderer) {
        this.statisticsSidebarView = statisticsSidebar;
        this.statisticsDetailsView = statisticsDetailsView;
        this.mapView = mapView;
        this.trackRenderer = trackRenderer;
        // Used only when the details view is dynamic, to pick the exercise type from the user's
        // settings.
        this.userSettings = new UserSettings(statisticsDetailsView.getContext());

        statisticsSidebar.setSidebarControlListener(this);
        statisticsDetailsView.setDetailsViewListener(this);

        // The controller starts on the sidebar renderer, so isShowingStatsInDetailsView is false
        // until the first switch.
        statisticsRenderer = createRenderer(false);
    }

    /**
     * Shows a stored exercise without live updates: the renderer gets an adapter built from the
     * exercise and no pedometer, and is redrawn once instead of being started.
     */
    public void renderOnce(Exercise exercise) {
		this.exercise = exercise;

        String exerciseNote = exercise.getExerciseNote();
        if (exerciseNote != null) {
            // The note field is filled whichever view is visible, so it is ready when the details
            // view opens.
            EditText note = (EditText) statisticsDetailsView.findViewById(R.id.workout_note);
			note.setText(exerciseNote);
        }

        // Must follow the assignment above, because for a non-dynamic details view the steps
        // display is decided from this exercise.
        showOrHideStepsDisplay();

        StatisticsAdapter statisticsAdapter = new StatisticsFromExercise(exercise);
        statisticsRenderer.setData(exercise, statisticsAdapter, null);
        statisticsRenderer.redraw();
    }

    /**
     * Feeds the renderer from the running workout's exercise recorder, with statistics taken from
     * its calculators and the location sensor manager's pedometer. switchToView calls this again
     * so that a freshly created renderer picks up the same live source.
     */
    public void startUpdates(WorkoutManager workoutManager) {
        this.workoutManager = workoutManager;
        ExerciseSupervisor currentWorkout = workoutManager.getCurrentWorkout();
        StatisticsAdapter statisticsAdapter = new StatisticsFromCalculators(currentWorkout.getExerciseRecorder());
        Exercise track = currentWorkout.getExerciseRecorder().getExercise();
        Pedometer pedometer = workoutManager.getLocationSensorManager().getPedometer();
        statisticsRenderer.setData(track, statisticsAdapter, pedometer);

        statisticsRenderer.startUpdating();
        showExerciseTypeDisplay();
    }

    private void showExerciseTypeDisplay() {
        ViewUtils.setVisibilityIfChanged(statisticsDetailsView.getExerciseTypeDisplay(), true);
    }

    public void stopUpdates() {
        statisticsRenderer.stopUpdating();
        // Cleared so that a later view switch does not restart updates from a finished workout.
        this.workoutManager = null; // No longer valid
    }

    public void initializeDisplay() {
        statisticsRenderer.redraw();
    }

    public void releaseResources() {
        statisticsSidebarView = null;
        statisticsDetailsView = null;
        workoutManager = null;
        this.exercise = null;

        // The renderer is stopped before the reference is dropped, so nothing keeps updating views
        // that are being released.
        statisticsRenderer.stopUpdating();
        statisticsRenderer = null;
    }

    /**
     * The order matters: the old renderer is stopped before it is replaced so two renderers never
     * update at once, and the new one is fed data only after the views' visibility has been set.
     */
    private void switchToView(boolean shouldSwitchToDetailsView) {

        statisticsRenderer.stopUpdating();
        statisticsRenderer = createRenderer(shouldSwitchToDetailsView);

        // A new note controller wraps the note field each time a non-dynamic details view is
        // entered, and the field is made visible.
        if(shouldSwitchToDetailsView && !statisticsDetailsView.isDynamic()) {
            exerciseNoteController = new ExerciseNoteController((EditText)statisticsDetailsView.findViewById(R.id.workout_note));
            ViewUtils.setVisibilityIfChanged(statisticsDetailsView.findViewById(R.id.workout_note), true);
        }

        // With the sidebar always hidden, leaving the details view does not bring the sidebar
        // back.
        if (!sidebarAlwaysHidden) {
            ViewUtils.setVisibilityIfChanged(statisticsSidebarView, !shouldSwitchToDetailsView);
        }
        ViewUtils.setVisibilityIfChanged(statisticsDetailsView, shouldSwitchToDetailsView);

        if (workoutManager != null) {
            startUpdates(workoutManager);
        }
        initializeDisplay();
        if (exercise != null) {
            renderOnce(exercise);
        }

        if (trackRenderer != null) {
            if (shouldSwitchToDetailsView) {
                trackRenderer.hide();
            } else {
                trackRenderer.show();
            }
        }
        // The map is shown only with the sidebar; entering the details view also hides its zoom
        // controls, which are not re-shown here when switching back.
        if (mapView != null) {
            ViewUtils.setVisibilityIfChanged(mapView, !shouldSwitchToDetailsView);
            if (shouldSwitchToDetailsView) {
                ViewUtils.setVisibilityIfChanged(mapView.getZoomControls(), false);
            }
        }

        // Listeners hear of the switch only after renderer, views, map and track overlay are all
        // in their new state.
        notifyStatsDisplaySwitch();
    }

    /**
     * Set a listener for switching from the sidebar statistics view to the details statistics view, and vice versa
     */
    public void setOnSwitchToStatsViewListener(OnSwitchToStatisticsViewListener listener) {
        onSwitchToStatsViewListener = listener;
    }

    private void notifyStatsDisplaySwitch() {
        if (onSwitchToStatsViewListener != null) {
            onSwitchToStatsViewListener.onStatisticsViewStateChanged();
        }
    }

    private StatisticsRenderer createRenderer(boolean shouldSwitchToDetailsView) {
        return shouldSwitchToDetailsView ?
                new StatisticsDetailsRenderer(statisticsDetailsView) :
                new StatisticsSidebarRenderer(statisticsSidebarView);
    }

    /**
     * Turning the flag off shows the sidebar only if the details view is not visible, so the two
     * views are not shown together.
     */
    public void setSidebarAlwaysHidden(boolean alwaysHidden) {
        sidebarAlwaysHidden = alwaysHidden;
        if (alwaysHidden) {
            ViewUtils.setVisibilityIfChanged(statisticsSidebarView, false);
        } else if (statisticsDetailsView.getVisibility() != View.VISIBLE){
            ViewUtils.setVisibilityIfChanged(statisticsSidebarView, true);
        }
    }

    @Override
    public void onSwitchToDetailsView() {
        // The steps display is set before the switch, so the details view has the right layout
        // when it first draws.
        showOrHideStepsDisplay();

        switchToView(true);
    }

    /**
     * A dynamic details view follows the exercise type chosen in the user's settings; otherwise
     * the stored exercise's type decides. With neither, the steps display stays hidden.
     */
    private void showOrHideStepsDisplay() {
        boolean show = false;
        if (statisticsDetailsView.isDynamic()) {
            show = userSettings.getExerciseType().doesWorkWithPedometer();
        } else if (exercise != null) {
            show = exercise.getExerciseType().doesWorkWithPedometer();
        }
        statisticsDetailsView.showStepsDisplay(show);
    }

    @Override
    public void onSwitchToSidebarView() {
        // The note is saved before leaving, while the note controller still reflects the details
        // view's field.
        saveTrackIfExerciseNoteChanged();

        switchToView(false);
    }

    /**
     * Returns true if statistics are currently being shown in the details view
     */
    public boolean isShowingStatsInDetailsView() {
        return statisticsRenderer != null && statisticsRenderer instanceof StatisticsDetailsRenderer;
    }

    public StatisticsSidebarView getStatisticsSidebarView() {
        return statisticsSidebarView;
    }

    /**
     * Saves the edited exercise note to the exercise and to disk, if the note has changed
     */
     public void saveTrackIfExerciseNoteChanged() {
         // Saves only when a stored exercise, a note controller and a changed note all exist;
         // afterwards the controller is marked as saved.
         if (exercise != null && exerciseNoteController != null && exerciseNoteController.isTextChanged()) {
             String exerciseNote = exerciseNoteController.getText();
             exercise.setExerciseNote(exerciseNote);
             getExerciseHistoryManager().saveChangedExerciseToDisk(exercise);
             exerciseNoteController.setExerciseNoteSaved();
         }
    }

    private ExerciseHistoryManager getExerciseHistoryManager() {
        // Needs the details view for its context, so this cannot run after releaseResources.
        DebugUtils.assertTrue(statisticsDetailsView != null);
        Context appContext = statisticsDetailsView.getContext().getApplicationContext();
        return ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext);
    }

    public interface OnSwitchToStatisticsViewListener {
        public void onStatisticsViewStateChanged();
    }
}
