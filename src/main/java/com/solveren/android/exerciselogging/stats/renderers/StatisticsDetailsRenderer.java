/*
 * Drives the full statistics details view by owning one sub-renderer per field and passing setData
 * and redraw on to each of them. A dynamic view shows position, and shows steps when the user's
 * chosen exercise type works with a pedometer. A static view shows elapsed time and decides on
 * steps at setData from the exercise's own type. startUpdating redraws at once and then every 1000
 * ms through a UiTimer until stopUpdating.
 */
package com.solveren.android.exerciselogging.stats.renderers;

import android.content.Context;
import android.widget.TextView;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.pedometer.Pedometer;
import com.solveren.android.exerciselogging.pedometer.StepCountRenderer;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.stats.StatisticsAdapter;
import com.solveren.android.exerciselogging.stats.StatisticsDetailsItem;
import com.solveren.android.exerciselogging.stats.StatisticsDetailsView;
import com.lorbebex.common.android.utils.UiTimer;
import com.lorbebex.resources.R;

/**
 * A renderer that updates the contents of {@link com.solveren.android.exerciselogging.stats.StatisticsDetailsView}.
 */
public class StatisticsDetailsRenderer implements StatisticsRenderer, Runnable {
    /**
     * Fixed from the view in the constructor. It decides which of positionRenderer and
     * durationRenderer is created; the other stays null, and setData and redraw branch on this
     * same flag.
     */
    private boolean isDynamic;
    private UserSettings userSettings;
    private UiTimer timer;
    private Context appContext;

    private DistanceRenderer distanceRenderer;
    private PositionRenderer positionRenderer;
    private ClimbRenderer climbRenderer;
    private CalorieRenderer calorieRenderer;
    private SpeedRenderer speedRenderer;
    private SpeedOrPaceDetailsRenderer speedOrPaceDetailsRenderer;
    private ExerciseTypeRenderer exerciseTypeRenderer;
    private StepCountRenderer stepCountRenderer;
    private DurationRenderer durationRenderer;

    /**
     * Kept so that a static view can create its step renderer later in setData, once the exercise
     * type is known.
     */
    private StatisticsDetailsItem stepsDisplay;


    public StatisticsDetailsRenderer(StatisticsDetailsView statisticsDetailsView) {
        appContext = statisticsDetailsView.getContext().getApplicationContext();
        userSettings = new UserSettings(appContext);

        isDynamic = statisticsDetailsView.isDynamic();

        stepsDisplay = statisticsDetailsView.getStepsDisplay();

        if (isDynamic) {
            positionRenderer = new PositionRenderer(statisticsDetailsView.getPositionDisplay());
        } else {
            StatisticsDetailsItem timeDisplay = statisticsDetailsView.getTimeDisplay();
            // The static view labels this slot as time, and the DurationRenderer then writes into
            // the value text view inside it.
            timeDisplay.setTitle(appContext.getString(R.string.tracking_label_time));

            TextView timeTextView = (TextView) timeDisplay.findViewById(R.id.statistics_value);

            durationRenderer = new DurationRenderer(timeTextView);
        }

        distanceRenderer = new DistanceRenderer(statisticsDetailsView.getDistanceDisplay());

        climbRenderer = new ClimbRenderer(statisticsDetailsView.getTotalClimbDisplay());

        calorieRenderer = new CalorieRenderer(statisticsDetailsView.getCaloriesDisplay());

        speedRenderer = new SpeedRenderer(statisticsDetailsView.getPaceDisplay());

        speedOrPaceDetailsRenderer = new SpeedOrPaceDetailsRenderer(statisticsDetailsView.getPaceDetailsDisplay());

        exerciseTypeRenderer = new ExerciseTypeRenderer(statisticsDetailsView.getExerciseTypeDisplay(), userSettings);

        // For a dynamic view, steps depend on the user's settings at construction time and not on
        // the track passed later.
        if (isDynamic && userSettings.getExerciseType().doesWorkWithPedometer()) {
            stepCountRenderer = new StepCountRenderer(stepsDisplay);
        }

    }

    public void setData(Exercise track, StatisticsAdapter statisticsAdapter, Pedometer pedometer) {
        if (isDynamic) {
            positionRenderer.setData(track, statisticsAdapter);
        } else {
            durationRenderer.setTrack(track);
        }

        // A static view creates the step renderer from the track's own exercise type, and only
        // once; later setData calls reuse it.
        if (stepCountRenderer == null && !isDynamic && track.getExerciseType().doesWorkWithPedometer()) {
            stepCountRenderer = new StepCountRenderer(stepsDisplay);
        }
        if (stepCountRenderer != null) {
            stepCountRenderer.setPedometer(pedometer);
            stepCountRenderer.setExercise(track);
        }
        // exerciseTypeRenderer gets nothing here; it works from the user settings it was given in
        // the constructor.
        distanceRenderer.setTrack(track);
        climbRenderer.setData(statisticsAdapter);
        calorieRenderer.setData(statisticsAdapter);
        speedRenderer.setData(statisticsAdapter);
        speedOrPaceDetailsRenderer.setData(statisticsAdapter);
    }

    public void startUpdating() {
        timer = new UiTimer();
        // A delay of 0 gives one redraw straight away, and after that one every second.
        timer.schedule(this, 0, 1000);
    }

    public void stopUpdating() {
        if (timer != null) {
            timer.stop();
            // Clearing the reference lets stopUpdating be called again without error when no timer
            // is running.
            timer = null;
        }
    }

    public void redraw() {
        if (isDynamic) {
            positionRenderer.redraw();
        } else {
            durationRenderer.redraw();
        }

        // The step renderer may not exist in either mode, so it is the only sub-renderer checked
        // for null.
        if (stepCountRenderer != null) {
            stepCountRenderer.redraw();
        }
        distanceRenderer.redraw();
        climbRenderer.redraw();
        calorieRenderer.redraw();
        speedRenderer.redraw();
        speedOrPaceDetailsRenderer.redraw();
        exerciseTypeRenderer.redraw();
    }

    public void run() {
        // Called by the timer on each tick.
        redraw();
    }

}
