/*
 * Presents a weigh-in task. Every tap opens the weight measurement input for the task date,
 * whether or not a weight is logged. Icon and title single out weights imported from an external
 * source, and the subtitle converts the logged kilograms into the user's chosen unit. The trainer
 * message is a random line from one of two string arrays, chosen by the change between the two
 * newest weigh-ins.
 */
package com.solveren.android.tasks.decorators;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.externalDataSync.ExternalDataUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.solveren.wlc.ui.measurements.MeasurementInputFragment;
import com.solveren.wlc.ui.measurements.WeighInFeedbackActivity;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.Random;

public class WeighInDecorator extends BaseActionAssignmentDecorator<WeighInAction, WeighInAssignment> {

    public WeighInDecorator(Context appContext, WeighInAction action) {
        super(appContext, action);
    }

    public WeighInDecorator(Context appContext, WeighInAssignment assignment) {
        super(appContext, assignment);
    }

    @Override
    public Intent getActionIntent() {
        // The same intent is returned whether the task is done or not.
        return ActivityDataUtils.getActivityStarter(appContext, MeasurementInputFragment.getMeasurementInputIntent(appContext, MeasurementType.WEIGHT))
                .withCurrentDate(getDate())
                .getIntent();
    }

    @Override
    public int getIconResId() {
        int result;
        if (isDone()) {
            // An external source gets its own done icon; a task that is done only by assignment
            // score, with no action, is never external.
            if (fromExternalDataSource()) {
                result = R.drawable.task_icon_external_weigh_in_done;
            } else {
                result = R.drawable.task_icon_weigh_in_done;
            }
        } else {
            result = R.drawable.task_icon_weigh_in;
        }
        return result;
    }

    @Override
    public String getTrainerMessage() {
        int stringArrayResourceId = R.array.noom_trainer_weigh_in_feedback;
        // Compares the two newest weigh-ins in the whole store, not this task's action; with fewer
        // than two, the general feedback array is kept.
        List<WeighInAction> result = DataStore.getInstance(appContext).actions().queries().getLastNOfTypeDescending(WeighInAction.class, 2);
        if (result.size() > 1) {
            WeighInAction prevAction = result.get(1);
            WeighInAction currentAction = result.get(0);
            // Example: 79.2 kg now and 80.0 kg before gives -0.8, and the lost-weight array is
            // used when that is at or below minus the threshold.
            float deltaWeight = currentAction.getWeightInKg() - prevAction.getWeightInKg();
            if (deltaWeight <= -WeighInFeedbackActivity.WEIGHT_THRESHOLD_IN_KG) {
                stringArrayResourceId = R.array.noom_trainer_weigh_in_lost_weight_feedback;
            }
        }
        String[] weighInFeedbackStrings = appContext.getResources().getStringArray(stringArrayResourceId);
        // A new Random is made on each call, so repeated calls can return different lines.
        String weightInFeedbackString = weighInFeedbackStrings[new Random().nextInt(weighInFeedbackStrings.length)];
        return weightInFeedbackString;
    }

    @Override
    public String getTitle() {
        String title;
        if (action == null) {
            title = appContext.getString(R.string.noom_trainer_task_title_weigh_in);
        } else if (fromExternalDataSource()) {
            // The source app's name, resolved from the action's attribution data, fills the title
            // format.
            String source = ExternalDataUtils.getExternalSourceAppName(appContext, action.getAttributionData());
            title = appContext.getString(R.string.weigh_in_from_format, source);
        } else {
            title = appContext.getString(R.string.noom_trainer_task_title_weight_in_done);
        }
        return title;
    }

    @Override
    public String getSecondaryText() {
        String result;
        if (action == null) {
            // Null here, unlike the empty subtitle of the blood glucose and blood pressure
            // decorators.
            result = null;
        } else {
            UserSettings userSettings = new UserSettings(appContext);
            // Weight is stored in kilograms and converted to the unit from UserSettings only for
            // display.
            WeightConversionUtils.WeightWithUnit weight = WeightConversionUtils.convertFromKg(action.getWeightInKg(), userSettings.weightUnit());
            result = weight.getFormattedAsValueAndUnit(appContext);
        }

        return result;
    }

}
