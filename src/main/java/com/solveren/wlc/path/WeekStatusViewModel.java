/*
 * Builds the seven DayStatusViewModels for one training week, from the week's first day through
 * six days later. Each day's status combines a finished flag from FinishDayTable with an
 * all-tasks-finished flag from TasksTable; both arrays are indexed by the day's offset from the
 * start date.
 */
package com.solveren.wlc.path;

import android.content.Context;

import com.solveren.wlc.path.model.FinishDayTable;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.TasksTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekStatusViewModel
{
	private List<DayStatusViewModel> days;

	private WeekStatusViewModel(List<DayStatusViewModel> days)
	{
		this.days = days;
	}

	public List<DayStatusViewModel> getDays()
	{
		return days;
	}

	public static WeekStatusViewModel create(final Context context, int weekNumber)
	{
		Calendar startDate = new NoomTrainerSettings(context).getFirstDayInTrainingWeek(weekNumber);
		
		Calendar endDate = (Calendar) startDate.clone();
		// The end date is inclusive, six days after the start, so the range covers seven days.
		endDate.add(Calendar.DAY_OF_MONTH, 6);

		List<DayStatusViewModel> days = new ArrayList<DayStatusViewModel>(7);
		
		FinishDayTable finishDayTable = new FinishDayTable(context);
		boolean[] finishedDays = finishDayTable.areDaysFinished(startDate, endDate);
		// The paid-user flag is passed on as mightContainLockedTasks.
		boolean mightContainLockedTasks = NoomIntegrationUtils.isPaidUser(context);
		TasksTable taskTable = TasksTable.getInstance(context);
		boolean[] tasksFinished = taskTable.areAllTasksFinishedForDays(startDate, endDate, mightContainLockedTasks);

		// The loop reads seven entries from both arrays.
		for (int i = 0; i < 7; i++)
		{
			// Cloning gives each day its own Calendar; adding to startDate directly would shift
			// the later days.
			Calendar date = (Calendar) startDate.clone();
			date.add(Calendar.DAY_OF_MONTH, i);

			DayStatusViewModel.DayStatus status = DayStatusViewModel.DayStatus.getStatusFromBooleans(finishedDays[i], tasksFinished[i]);
			days.add(new DayStatusViewModel(date, status));
		}

		return new WeekStatusViewModel(days);
	}
}
