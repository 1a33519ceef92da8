package com.lorbebex.noom.trainer.goals.decorator.deprecated;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.bloodpressure.model.BloodPressureLogEntry;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.wlc.bloodpressure.BloodPressureDayFragment;
import com.solveren.wlc.bloodpressure.BloodPressureMeasureFragment;
import com.solveren.wlc.bloodpressure.deprecated.BloodPressureLogTable;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.noom.trainer.goals.LogBloodPressureTask;
import com.lorbebex.noom.trainer.goals.decorator.TaskWrappingTaskDecorator;
import com.lorbebex.resources.R;

@Deprecated
/**
 This class is responsible for creating all the different elements necessary for displaying a blood pressure task.
 
 There are 5 inputs into this class that determine its outputs:
 
 1. LogBloodPressureTask - specific to a given day
 2. Curriculum configuration - specifically the BloodPressureTrackingMode
 3. task time - a calendar object
 4. Today's date
 5. BloodPressureLogEntry - specific to a given day, can be null
 
 The outputs of this class are:
 1. score - whether a log entry exists for the task's day
 2. action intent - when the action button is pressed, this determines which screen to show
 3. title
 4. secondary text - Shown under the title
 5. trainer message
 6. icon
 */
public class LogBloodPressureTaskDecorator extends TaskWrappingTaskDecorator<LogBloodPressureTask> {


	public LogBloodPressureTaskDecorator(LogBloodPressureTask task, Context appContext) {
		super(task, appContext);
	}
	


	@Override
	public Intent getActionIntent() {
		Intent result;
		
		// check if blood pressure entry exists for the given time:		
		BloodPressureLogEntry entryForTime = getLogEntryForTask();
		
		// An existing entry always opens the day screen in SHOW state, whatever the date or
		// tracking mode.
		if (entryForTime != null) {
			//if entry exists - open it in day fragment:

			Intent gotoDayIntent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodPressureDayFragment.class);
			Intent finishActivityStarter = ActivityDataUtils.getActivityStarter(appContext, gotoDayIntent).
					withCurrentDate(task.getTime()).
					getIntent();
			// The two day-screen branches differ only in the state stored under
			// "CURRENT_STATE_KEY".
			finishActivityStarter.putExtra("CURRENT_STATE_KEY", BloodPressureDayFragment.State.SHOW);
			result = finishActivityStarter;
		}		
		else {
			CurriculumConfiguration config = CurriculumConfigurationManager.get(appContext).getCurriculumConfiguration();
			CurriculumConfiguration.BloodPressureTrackingMode mode = config.bloodPressureTrackingMode;
			// The measure screen is chosen only for today's task in IHEALTH_DEVICE_OR_MANUAL mode.
			// Unlike the day-screen intents, it gets no task date.
			if (DateUtils.isToday(task.getTime()) &&
				mode == CurriculumConfiguration.BloodPressureTrackingMode.IHEALTH_DEVICE_OR_MANUAL) {
				result =  SimpleModalCardActivity.
							getIntentToStartActivity(appContext, BloodPressureMeasureFragment.class);
			}
			else {
				//show day input fragment without forward for current task calendar day.
				Intent gotoDayIntent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodPressureDayFragment.class);
				Intent finishActivityStarter = ActivityDataUtils.getActivityStarter(appContext, gotoDayIntent).
						withCurrentDate(task.getTime()).
						getIntent();
				finishActivityStarter.putExtra("CURRENT_STATE_KEY", BloodPressureDayFragment.State.INPUT);
				result = finishActivityStarter;
			}
		}
		
		return result;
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
	public float computeScore() {		
		BloodPressureLogEntry entryForTime = getLogEntryForTask();
		
		// Any logged day scores 1, including today.
		return entryForTime != null ? 1 : 0;
	}

	@Override
	public String getSecondaryText() {

		// Heart rate can be null on an existing entry. The secondary text is then empty even
		// though the task is logged.
		Integer heartRateToShow = null;		
		BloodPressureLogEntry entryForTime = getLogEntryForTask();
		if (entryForTime != null) {
			heartRateToShow = entryForTime.getHeartRateBPM();
		}
		
		return heartRateToShow == null ? "" : 
			appContext.getResources().getString(R.string.blood_pressure_secondary_task_title_done, heartRateToShow);

	}

	@Override
	public String getTitle() {
		
		String title;
		BloodPressureLogEntry entryForTime = getLogEntryForTask();
		
		if (entryForTime != null) {
			int systolicValue = entryForTime.getSystolicMMHg();
			int diastolicValue = entryForTime.getDiastolicMMHg();
			// The done title formats systolic first, then diastolic.
			title = appContext.getResources().getString(R.string.blood_pressure_task_title_done, systolicValue, diastolicValue);
		}
		else {
			title = DateUtils.isToday(getTime()) ? 
					appContext.getResources().getString(R.string.blood_pressure_task_title_not_done_today) :
						appContext.getResources().getString(R.string.blood_pressure_task_title_not_done_past);
		}
		return title;
	}

	private BloodPressureLogEntry getLogEntryForTask() {
		// A new table is opened and queried on every call. Score, title, secondary text and action
		// intent each do their own lookup.
		BloodPressureLogTable table = new BloodPressureLogTable(appContext);
		BloodPressureLogEntry entryForTime = table.getEntryByDay(getTask().getTime());
		return entryForTime;
	}

}
