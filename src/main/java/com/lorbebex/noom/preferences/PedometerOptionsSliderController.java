/*
 * Binds a step-goal slider to the stored pedometer target. The slider works in thousands of steps
 * while the title shows the full count. Each progress change saves the new target, refreshes the
 * walk widgets and updates today's meal and step goal tasks.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorbebex.activitymonitor.widget.WalkWidgetUtils;
import com.lorbebex.activitymonitor.widget.WidgetUpdateService;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.noom.coach.NoomCoachActivityController;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class PedometerOptionsSliderController implements SeekBar.OnSeekBarChangeListener {

    /**
     * Slider progress is in thousands: a stored target of 7500 sets progress 7 by integer
     * division, and getSteps then reports 7000.
     */
    private static final int STEPS_MULTIPLIER = 1000;
    Context context;
    private final SeekBar stepsSlider;
    private final TextView stepOptionsTitle;

    public PedometerOptionsSliderController(Context context, View view) {
        this.context = context;
        int stepsFromSettings = SettingsTableHelper.getPedometerTargetSteps(context);

        stepsSlider = (SeekBar) view.findViewById(R.id.seek);
        // setProgress runs before the listener is attached, so building the controller does not
        // trigger a save.
        stepsSlider.setProgress(stepsFromSettings / STEPS_MULTIPLIER);
        stepsSlider.setOnSeekBarChangeListener(this);

        stepOptionsTitle = (TextView)view.findViewById(R.id.stepOptionsTitle);
        // The title shows the stored value, not the rounded slider value, so 7500 still reads as
        // 7500 until the slider moves.
        setStepsInTitle(stepsFromSettings);
    }
    
    public int getSteps() {
        return stepsSlider.getProgress() * STEPS_MULTIPLIER;
    }

    private void setStepsInTitle(int steps) {
        stepOptionsTitle.setText(context.getString(R.string.noom_setup_recommended_steps_title_param, steps));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setStepsInTitle(progress * STEPS_MULTIPLIER);
        saveStepsToSettingsAndUpdate();
    }

    /**
     * Persists the slider's step count first, then refreshes walk widgets with the current step
     * count, then passes today's tasks to the coach controller for goal updates.
     */
    private void saveStepsToSettingsAndUpdate() {
        SettingsTableHelper.setPedometerTargetSteps(context, getSteps());
        // Update step widget
        WidgetUpdateService.sendWalkWidgetsUpdateIntents(context, WalkWidgetUtils.getCurrentStepCount(context));

        // Update today's meal and step goals
        TasksTable tasksTable = TasksTable.getInstance(context);
        NoomCoachActivityController.maybeUpdateLogMealAndStepGoals(tasksTable.getTasksForDay(Calendar.getInstance()), context);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
