/*
 * Presents a blood pressure task by choosing the screen to open, the icon, a title with the
 * reading and a subtitle with the pulse. Logged and unlogged tasks mostly open the same day
 * screen, and a state extra tells it whether to show readings or take input. Only an unlogged task
 * for today in the device-or-manual tracking mode opens the measurement screen instead.
 */
package com.solveren.android.tasks.decorators;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.assignments.BloodPressureAssignment;
import com.solveren.wlc.bloodpressure.BloodPressureDayFragment;
import com.solveren.wlc.bloodpressure.BloodPressureMeasureFragment;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.resources.R;

import javax.annotation.Nonnull;

public class BloodPressureDecorator extends BaseActionAssignmentDecorator<BloodPressureAction, BloodPressureAssignment> {
    public BloodPressureDecorator(@Nonnull Context appContext, @Nonnull BloodPressureAction action) {
        super(appContext, action);
    }

    public BloodPressureDecorator(@Nonnull Context appContext, @Nonnull BloodPressureAssignment assignment) {
        super(appContext, assignment);
    }

    @Override
    public Intent getActionIntent() {
        Intent intent;
        // Logged task: open the day screen for the task date in SHOW state.
        if (action != null) {
            Intent dayIntent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodPressureDayFragment.class);
            intent = ActivityDataUtils.getActivityStarter(appContext, dayIntent)
                    .withCurrentDate(getDate())
                    .getIntent()
                    .putExtra("CURRENT_STATE_KEY", BloodPressureDayFragment.State.SHOW);
        } else {
            CurriculumConfiguration.BloodPressureTrackingMode mode = CurriculumConfigurationManager.get(appContext).getCurriculumConfiguration().bloodPressureTrackingMode;
            // The live measurement screen is offered only for today and only in the
            // device-or-manual tracking mode.
            if (DateUtils.isToday(getDate()) && mode == CurriculumConfiguration.BloodPressureTrackingMode.IHEALTH_DEVICE_OR_MANUAL) {
                // Unlike the other branches, this intent gets no current date attached.
                intent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodPressureMeasureFragment.class);
            } else {
                // Past days or other tracking modes open the day screen in INPUT state for manual
                // entry.
                Intent dayIntent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodPressureDayFragment.class);
                intent = ActivityDataUtils.getActivityStarter(appContext, dayIntent)
                        .withCurrentDate(getDate())
                        .getIntent()
                        .putExtra("CURRENT_STATE_KEY", BloodPressureDayFragment.State.INPUT);
            }
        }
        return intent;
    }

    @Override
    public int getIconResId() {
        return isDone() ? R.drawable.task_icon_blood_pressure_done : R.drawable.task_icon_blood_pressure;
    }

    @Override
    public String getTrainerMessage() {
        return appContext.getString(R.string.task_feedback_great_job);
    }

    @Override
    public String getSecondaryText() {
        // Pulse stays null without an action or when the reading has no heart rate, and the
        // subtitle is then empty.
        Integer pulse = null;
        if (action != null) {
            pulse = action.getHeartRate();
        }
        String result;
        if (pulse == null) {
            result = "";
        } else {
            result = appContext.getResources().getString(R.string.blood_pressure_secondary_task_title_done, pulse);
        }
        return result;
    }

    @Override
    public String getTitle() {
        String result;
        if (action != null) {
            // The reading comes from the held action, which for an assignment is its most recently
            // updated linked action.
            int systolicMmHg = action.getSystolicMmHg();
            int diastolicMmHg = action.getDiastolicMmHg();
            result = appContext.getResources().getString(R.string.blood_pressure_task_title_done, systolicMmHg, diastolicMmHg);
        } else {
            // Unlogged wording differs between today and past days.
            if (DateUtils.isToday(getDate())) {
                result = appContext.getResources().getString(R.string.blood_pressure_task_title_not_done_today);
            } else {
                result = appContext.getResources().getString(R.string.blood_pressure_task_title_not_done_past);
            }
        }
        return result;
    }

}
