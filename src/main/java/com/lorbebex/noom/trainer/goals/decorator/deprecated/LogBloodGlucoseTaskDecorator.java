/*
 * Turns one day's blood glucose task into what the task list shows: title, secondary text, icon,
 * score, trainer message and the screen to open. It reads that day's entries from the log table
 * each time it is asked. getActionIntent picks the screen. If the day is already logged it opens
 * the day summary. If the day is today and the curriculum allows device-or-manual tracking it
 * opens the measure screen. Otherwise it opens a time-slot picker that forwards to manual entry.
 * Score and the done icon count a logged day only once that day is in the past.
 */
package com.lorbebex.noom.trainer.goals.decorator.deprecated;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.utils.TimeFormatUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.bloodglucose.model.BloodGlucoseLogEntry;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.wlc.bloodglucose.BloodGlucoseDaySummaryFragment;
import com.solveren.wlc.bloodglucose.BloodGlucoseEntryFragment;
import com.solveren.wlc.bloodglucose.BloodGlucoseMeasureFragment;
import com.solveren.wlc.bloodglucose.BloodGlucoseTimeSlotFragment;
import com.solveren.wlc.bloodglucose.deprecated.BloodGlucoseLogTable;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.noom.trainer.goals.LogBloodGlucoseTask;
import com.lorbebex.noom.trainer.goals.decorator.TaskWrappingTaskDecorator;
import com.lorbebex.resources.R;

import java.util.List;

@Deprecated
public class LogBloodGlucoseTaskDecorator extends TaskWrappingTaskDecorator<LogBloodGlucoseTask> {

	/**
	 * Built once in the constructor and shared by both helper queries; every getter queries it
	 * again, so the results follow the current log contents.
	 */
	private BloodGlucoseLogTable table;

	
	public LogBloodGlucoseTaskDecorator(LogBloodGlucoseTask task, Context appContext) {
		super(task, appContext);
		this.table = new BloodGlucoseLogTable(appContext);
	}

	@Override
	public Intent getActionIntent() {
		Intent starterIntent;
		
		if (!hasLoggedForDay()) {
			CurriculumConfiguration config = CurriculumConfigurationManager.get(appContext).getCurriculumConfiguration();
			CurriculumConfiguration.BloodGlucoseTrackingMode mode = config.bloodGlucoseTrackingMode;

			// The measuring screen is only offered for today; past days always go through manual
			// entry, even in device mode.
			if (DateUtils.isToday(this.getTime()) &&
				mode == CurriculumConfiguration.BloodGlucoseTrackingMode.IHEALTH_DEVICE_OR_MANUAL) {
				starterIntent = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodGlucoseMeasureFragment.class);	
			}
			else {
				
				// The entry screen is wrapped with the task's date and handed to the time-slot
				// screen as its forward target, so the user picks a slot and then lands on entry
				// for the same day.
				Intent entryfragmentStarter = SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodGlucoseEntryFragment.class);
				
				Intent finishActivityStarter = 
						ActivityDataUtils.
							getActivityStarter(appContext, entryfragmentStarter).
								withCurrentDate(getTime()).
								getIntent();
				
				starterIntent = BloodGlucoseTimeSlotFragment.
						createIntentWithForward(
								appContext, finishActivityStarter, DateUtils.getLocalDateFromCalendar(this.getTime()));		
			}
		}
		else  {
			starterIntent =  SimpleModalCardActivity.getIntentToStartActivity(appContext, BloodGlucoseDaySummaryFragment.class);
		}
		// Every branch gets the task's date stamped on here, so the chosen screen opens on the
		// task's day rather than the current one.
		return ActivityDataUtils.
				getActivityStarter(appContext, starterIntent).
					withCurrentDate(getTime()).
					getIntent();
		
	}

	@Override
	public int getIconResId() {
		// Today never shows the done icon, even with entries. An entry yesterday gives
		// task_icon_blood_glucose_done; an entry today still gives task_icon_blood_glucose.
		return (!DateUtils.isToday(this.getTime()) && hasLoggedForDay())
					? R.drawable.task_icon_blood_glucose_done : R.drawable.task_icon_blood_glucose;
	}

	@Override
	public String getTrainerMessage() {
		return appContext.getString(R.string.task_feedback_great_job);
	}

	@Override
	public float computeScore() {
		// Matches the icon rule: a past day with an entry scores 1, while today scores 0 whether
		// or not anything is logged.
		return (!DateUtils.isToday(this.getTime()) && hasLoggedForDay()) ? 1 : 0;
	}

	@Override
	public String getSecondaryText() {
		List<BloodGlucoseLogEntry> entriesForDay = getLogEntriesForDay();

		// No entries means a blank line under the title.
		if (entriesForDay.size() == 0) {
			return "";
		}
		else {
			Resources res = appContext.getResources();
			// Only the list's first element is shown. The two format strings differ only in
			// whether more than one entry exists.
			BloodGlucoseLogEntry logEntryToShow = entriesForDay.get(0);
			
			String timeFormatted = TimeFormatUtils.formatTime(appContext, logEntryToShow.getTimeCreated());
			
			return entriesForDay.size() == 1 ? 
						res.getString(R.string.blood_glucose_secondary_task_title_done,
							logEntryToShow.getGlucoseMgDl(), timeFormatted) : 
						res.getString(R.string.blood_glucose_secondary_task_title_done_multiple, 
								logEntryToShow.getGlucoseMgDl(), timeFormatted);
		}
		
	}

	@Override
	public String getTitle() {

		Resources res = appContext.getResources();
		List<BloodGlucoseLogEntry> entriesForDay = getLogEntriesForDay();
		// Zero entries picks the today or past wording. One entry gives the plain done title, and
		// three entries pass 3 into the multiple-entries title.
		if (entriesForDay.size() == 0) {
			
			return DateUtils.isToday(getTime()) ? 
					res.getString(R.string.blood_glucose_task_title_not_done_today) : 
					res.getString(R.string.blood_glucose_task_title_not_done_past);
				
		}
		else if (entriesForDay.size() == 1) {
			return res.getString(R.string.blood_glucose_task_title_done);
		}
		else {
			return res.getString(R.string.blood_glucose_task_title_done_multiple, entriesForDay.size());
		}
	}

	private List<BloodGlucoseLogEntry> getLogEntriesForDay() {
		return table.getAllEntriesByDay(getTime());
	}
	
	/**
	 * Uses the table's single-entry lookup rather than the day list, so it depends on
	 * getEntryByDay returning null when the day is empty.
	 */
	private boolean hasLoggedForDay() {
		BloodGlucoseLogEntry entryForDay = table.getEntryByDay(getTime());
		return entryForDay != null;
				
	}
}
