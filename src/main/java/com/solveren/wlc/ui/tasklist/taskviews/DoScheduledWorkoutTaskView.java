/*
 * Extends the base task row with a calorie-burn bar. Its maximum is the planned burn and its
 * progress is the calories burnt so far, both rounded to whole numbers.
 */
package com.solveren.wlc.ui.tasklist.taskviews;

import android.content.Context;
import android.widget.ProgressBar;

import com.lorbebex.noom.trainer.goals.decorator.DoScheduledWorkoutTaskDecorator;
import com.lorbebex.resources.R;

public class DoScheduledWorkoutTaskView extends BaseTaskView<DoScheduledWorkoutTaskDecorator> {

    private ProgressBar calorieBurnProgressBar;

    public DoScheduledWorkoutTaskView(Context context, DoScheduledWorkoutTaskDecorator task) {
        super(context, task);
        // This bar is shown for every workout task, separately from the base progress bar.
        calorieBurnProgressBar = (ProgressBar) findViewById(R.id.task_view_calorie_burn_progress_bar);
        calorieBurnProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public boolean updateView(boolean animateForChangeReason) {
        boolean shouldAddOrRemovePoints = super.updateView(animateForChangeReason);
        if (calorieBurnProgressBar != null) {
            double plannedCalories = task.getPlannedCalorieBurn();
            // For a custom exercise with a positive burn, the maximum becomes the burn itself, so
            // the bar reads full. For example, 212.6 burnt gives a maximum of 213 and progress of
            // 213.
            if (task.isForCustomExercise() && task.getCaloriesBurnt(false) > 0) {
                plannedCalories = task.getCaloriesBurnt(false);
            }

            updateProgressBar(task.getCaloriesBurnt(false), plannedCalories, animateForChangeReason);
        }

        return shouldAddOrRemovePoints;
    }

    private void updateProgressBar(float caloriesBurned, double plannedCalorieBurn, boolean animateForChangeReason) {
        // Rounding example: planned 300.0 and burnt 149.5 give a maximum of 300 and progress of
        // 150.
        int roundedPlannedCalorieBurned = (int) Math.round(plannedCalorieBurn);
        int roundedCaloriesBurned = Math.round(caloriesBurned);
        if (animateForChangeReason) {
            calorieBurnProgressBar.setMax(roundedPlannedCalorieBurned);
            calorieBurnProgressBar.setProgress(roundedCaloriesBurned);
        } else {
            calorieBurnProgressBar.setMax(roundedPlannedCalorieBurned);
            calorieBurnProgressBar.setProgress(roundedCaloriesBurned);
        }
    }

}
