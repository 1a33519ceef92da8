/*
 * Presents a blood glucose task by choosing the screen to open, the icon, and the title and
 * subtitle text from the held action and assignment. With no action it routes to a live
 * measurement screen or a manual entry flow. With an action it opens a day summary keyed by the
 * task's uuid. Title and subtitle both count the assignment's linked actions, and an action-only
 * decorator is treated as a single measurement.
 */
package com.solveren.android.tasks.decorators;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.utils.TimeFormatUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.shared.datastore.assignments.BloodGlucoseAssignment;
import com.solveren.wlc.bloodglucose.BloodGlucoseDaySummaryFragment;
import com.solveren.wlc.bloodglucose.BloodGlucoseEntryFragment;
import com.solveren.wlc.bloodglucose.BloodGlucoseMeasureFragment;
import com.solveren.wlc.bloodglucose.BloodGlucoseTimeSlotFragment;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.resources.R;

import javax.annotation.Nonnull;

public class BloodGlucoseDecorator extends BaseActionAssignmentDecorator<BloodGlucoseAction, BloodGlucoseAssignment> {

    public BloodGlucoseDecorator(@Nonnull Context appContext, @Nonnull BloodGlucoseAction action) {
        super(appContext, action);
    }

    public BloodGlucoseDecorator(@Nonnull Context appContext, @Nonnull BloodGlucoseAssignment assignment) {
        super(appContext, assignment);
    }

    @Override
    public Intent getActionIntent() {
        Intent intent;
        // No measurement is logged yet, so the branch below decides how one is captured.
        if (action == null) {
            CurriculumConfiguration.BloodGlucoseTrackingMode mode = CurriculumConfigurationManager.get(appContext).getCurriculumConfiguration().bloodGlucoseTrackingMode;
            // Live measurement is offered only for today and only in the device-or-manual tracking
            // mode; past days and other modes go through manual entry.
            if (DateUtils.isToday(getDate()) && mode == CurriculumConfiguration.BloodGlucoseTrackingMode.IHEALTH_DEVICE_OR_MANUAL) {
                intent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodGlucoseMeasureFragment.class);
            } else {
                // The entry screen intent, tagged with the task date, is passed to
                // BloodGlucoseTimeSlotFragment.createIntentWithForward as the intent to forward
                // to.
                Intent measurementsIntent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodGlucoseEntryFragment.class);
                measurementsIntent = ActivityDataUtils.getActivityStarter(appContext, measurementsIntent)
                        .withCurrentDate(getDate())
                        .getIntent();
                intent = BloodGlucoseTimeSlotFragment.createIntentWithForward(appContext, measurementsIntent, getDate());
            }
        } else {
            // getUuid is the assignment's uuid when there is one, otherwise the action's.
            intent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodGlucoseDaySummaryFragment.class)
                    .putExtra("TARGET_UUID", getUuid());
        }
        // Every branch gets the task date attached here, including the manual path whose inner
        // intent was already dated.
        return ActivityDataUtils.getActivityStarter(appContext, intent)
                .withCurrentDate(getDate())
                .getIntent();
    }

    @Override
    public int getIconResId() {
        // isDone follows the assignment score, and is true for an action-only decorator.
        return isDone() ? R.drawable.task_icon_blood_glucose_done : R.drawable.task_icon_blood_glucose;
    }

    @Override
    public String getTrainerMessage() {
        return appContext.getString(R.string.task_feedback_great_job);
    }

    @Override
    public String getSecondaryText() {
        String result;
        // With nothing logged the subtitle is an empty string, not null.
        if (action == null) {
            result = "";
        } else {
            // An action-only decorator counts as one measurement.
            boolean singleAction = true;
            if (assignment != null) {
                singleAction = assignment.getLinkedActions().size() == 1;
            }
            // The value shown comes from action, which for an assignment is its most recently
            // updated linked action.
            result = action.getTime() == null ? getSecondaryTextWithoutTime(singleAction) : getSecondaryTextWithTime(singleAction);
        }

        return result;
    }

    @Nonnull
    private String getSecondaryTextWithoutTime(boolean singleAction) {
        String result;//no time
        if (singleAction) {
            // The glucose value in mg/dL is the only format argument; the two branches differ only
            // in the string resource.
            result = appContext.getString(R.string.blood_glucose_task_one_measurement_subtitle_no_time, action.getGlucoseMgDl());
        } else {
            result = appContext.getString(R.string.blood_glucose_task_multiple_measurements_subtitle_no_time, action.getGlucoseMgDl());
        }
        return result;
    }

    @Nonnull
    private String getSecondaryTextWithTime(boolean singleAction) {
        String result;
        // Formatted once and passed as the second format argument in both branches.
        String time = TimeFormatUtils.formatTime(appContext, action.getTime());
        // with time
        if (singleAction) {
            result = appContext.getString(R.string.blood_glucose_secondary_task_title_done, action.getGlucoseMgDl(), time);
        } else {
            result = appContext.getString(R.string.blood_glucose_secondary_task_title_done_multiple, action.getGlucoseMgDl(), time);
        }
        return result;
    }

    @Override
    public String getTitle() {
        String result;
        // Starts at 1 so an action-only decorator gets the single-measurement title.
        int numberOfActions = 1;
        if (assignment != null) {
            numberOfActions = assignment.getLinkedActions().size();
        }
        // Example: an assignment with 3 linked actions skips to the last branch and formats the
        // multiple title with 3; with 0, the wording depends on whether the date is today.
        if (numberOfActions == 0) {
            result = DateUtils.isToday(getDate()) ? appContext.getString(R.string.blood_glucose_task_title_not_done_today) : appContext.getString(R.string.blood_glucose_task_title_not_done_past);
        } else if (numberOfActions == 1) {
            result = appContext.getString(R.string.blood_glucose_task_title_done);
        } else {
            result = appContext.getString(R.string.blood_glucose_task_title_done_multiple, numberOfActions);
        }
        return result;
    }
}
