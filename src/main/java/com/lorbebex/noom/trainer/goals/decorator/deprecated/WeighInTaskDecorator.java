/*
 * Wraps a weigh-in task for the task list. The action opens weight input dated to the task's day.
 * Score and the done icon come from a linked weigh-in UUID or from the external-source flag.
 * Secondary text loads the linked weigh-in from the DataStore and converts kilograms into the
 * user's unit. The trainer message is a random line from a feedback array, switched to the
 * lost-weight array when the two most recent weigh-ins show a large enough drop. The remaining
 * public methods pass straight through to the wrapped task.
 */
package com.lorbebex.noom.trainer.goals.decorator.deprecated;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.wlc.ui.measurements.MeasurementInputFragment;
import com.solveren.wlc.ui.measurements.WeighInFeedbackActivity;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.noom.trainer.goals.decorator.TaskWrappingTaskDecorator;
import com.lorbebex.noom.trainer.goals.deprecated.TaskAttributionData;
import com.lorbebex.noom.trainer.goals.deprecated.WeighInTask;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.Random;
import java.util.UUID;

@Deprecated
public class WeighInTaskDecorator extends TaskWrappingTaskDecorator<WeighInTask> {

	public WeighInTaskDecorator(WeighInTask task, Context appContext) {
		super(task, appContext);
	}

	@Override
	public Intent getActionIntent() {
		Intent measureIntent = MeasurementInputFragment.getMeasurementInputIntent(appContext, MeasurementType.WEIGHT);

		return ActivityDataUtils.getActivityStarter(appContext, measureIntent).
				withCurrentDate(task.getTime()).
				getIntent();
	}

	@Override
	public int getIconResId() {
		if (!isDone()) {
			return R.drawable.task_icon_weigh_in;
		} else {
			// Done weigh-ins from an external source get their own icon.
			if(isExternalDataSource()) {
				return R.drawable.task_icon_external_weigh_in_done;
			} else {
				return R.drawable.task_icon_weigh_in_done;
			}
		}
	}

	@Override
	public float computeScore() {
		// An external source counts as complete even without a linked weigh-in UUID.
		if(isExternalDataSource()) {
			return 1.0f;
		}
		
		UUID weighInUuid = task.getWeighInUuid();
		return weighInUuid != null ? 1.0f : 0.0f;
	}

	@Override
	public String getTrainerMessage() {
		DataStore dataStore = DataStore.getInstance(appContext);

		// Results are newest first, so index 0 is the current weigh-in and index 1 the previous
		// one.
		List<WeighInAction> lastTwoWeighIns = dataStore.actions().queries().getLastNOfTypeDescending(WeighInAction.class, 2);
		
		int arrayResId = R.array.noom_trainer_weigh_in_feedback;
		// With fewer than two weigh-ins, the general feedback array is used.
		if (lastTwoWeighIns.size() > 1) {
			WeighInAction previousWeighIn = lastTwoWeighIns.get(1);
			WeighInAction currentWeighIn = lastTwoWeighIns.get(0);
			// Only a drop of at least the threshold switches arrays. With a threshold of 0.5 kg,
			// going from 80.0 to 79.0 gives -1.0, so lost-weight feedback is used; a gain or a
			// smaller drop keeps the general array.
			if (currentWeighIn.getWeightInKg() - previousWeighIn.getWeightInKg() <= -WeighInFeedbackActivity.WEIGHT_THRESHOLD_IN_KG) {
				arrayResId = R.array.noom_trainer_weigh_in_lost_weight_feedback;
			}
		}
		
		String[] trainerMessages = appContext.getResources().getStringArray(arrayResId);
		// A fresh Random each call means repeated calls can return different lines. An empty array
		// would make nextInt throw.
		Random rand = new Random();
		
		int index = rand.nextInt(trainerMessages.length);
		return trainerMessages[index];
	}

	@Override
	public String getTitle() {
		if (task.isDone()) {
			return appContext.getString(R.string.noom_trainer_task_title_weight_in_done);
		} else {
			return appContext.getString(R.string.noom_trainer_task_title_weigh_in);
		}
	}

	@Override
	public String getSecondaryText() {
		UUID weighInUuid = getTask().getWeighInUuid();
		
		// No weigh-in found for the UUID returns null rather than an empty string.
		WeighInAction weigInAction = (WeighInAction)DataStore.getInstance(appContext).actions().findByUuid(weighInUuid);
		if (weigInAction == null) {
			return null;
		}
		
		float weightKg = weigInAction.getWeightInKg();

		UserSettings userSettings = new UserSettings(appContext);
		WeightConversionUtils.WeightWithUnit weightInUserUnits = WeightConversionUtils.convertFromKg(weightKg, userSettings.weightUnit());
		return weightInUserUnits.getFormattedAsValueAndUnit(appContext);
	}

	public String getPackageName() {
		return this.task.getPackageName();
	}
	
	public String getSourceName() {
		return this.task.getSourceName();
	}

	public String getExternalPlatformName() {
		return this.task.getExternalPlatformName();
	}

	/**
	 * Reads the wrapped task's weigh-in time.
	 */
	public Long getExternalSourceWeighInTime() {
		return this.task.getWeighInTime();
	}
	
	public boolean isExternalDataSource() {
		return this.task.isExternalDataSource();
	}

	public void setAttributionData(TaskAttributionData attributionData) {
		this.task.setAttributionData(attributionData);
	}

	public void clearAttributionData() {
		this.task.clearAttributionData();
	}

	public UUID getWeighInUuid() {
		return task.getWeighInUuid();
	}

	public void setWeighInUuid(UUID weighInUuid) {
		task.setWeighInUuid(weighInUuid);
	}
}
