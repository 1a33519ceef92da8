/*
 * Builds the task list for one day. It loads a NoomUser for the client date and sets its
 * DAY_OF_TRAINING. Each generator then appends to one shared list, so the list's order follows the
 * order of the calls. Last, every task's time is set to the start of the client date.
 */
package com.lorbebex.noom.trainer.goals.generation;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.content.TaskContentAdapter;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoaderFactory;
import com.lorbebex.noom.trainer.goals.generation.data.NoomUserLoader;
import com.lorbebex.noom.trainer.goals.generation.generator.ContentTaskGenerator;
import com.lorbebex.noom.trainer.goals.generation.generator.DoScheduledWorkoutTaskGenerator;
import com.lorbebex.noom.trainer.goals.generation.generator.LogMealTaskGenerator;
import com.lorbebex.noom.trainer.goals.generation.generator.ReviseExerciseScheduleTaskGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserTaskGenerator {

	private DataLoaderFactory dataLoaderFactory;
	private TaskContentAdapter taskContentAdapter;

	public UserTaskGenerator(TaskContentAdapter taskContentAdapter, DataLoaderFactory dataLoaderFactory) {
		this.taskContentAdapter = taskContentAdapter;
		this.dataLoaderFactory = dataLoaderFactory;
	}

	/**
	 * Only the meal-logging generator runs here. The training day is set to -1 so the user carries
	 * no real training day.
	 */
	public List<Task> generateBasicTasksForDay(Context context, Calendar clientDate) {
		NoomUser noomUser = NoomUserLoader.loadUser(clientDate, dataLoaderFactory);
		noomUser.setAttribute(NoomUserAttribute.DAY_OF_TRAINING, -1);

		List<Task> allTasks = new ArrayList<>();

		LogMealTaskGenerator.maybeAddTasks(noomUser, allTasks);

		setTasksDate(allTasks, clientDate);

		return allTasks;
	}

	public List<Task> generateTasksForDay(Context context, int trainingDay, Calendar clientDate) {
		NoomUser noomUser = NoomUserLoader.loadUser(clientDate, dataLoaderFactory);
		// The training day is set before any generator runs, because each generator gets this same
		// user object.
		noomUser.setAttribute(NoomUserAttribute.DAY_OF_TRAINING, trainingDay);

		List<Task> allTasks = new ArrayList<>();

		DoScheduledWorkoutTaskGenerator.maybeAddTasks(noomUser, allTasks);
		ReviseExerciseScheduleTaskGenerator.maybeAddTasks(noomUser, allTasks);
		LogMealTaskGenerator.maybeAddTasks(noomUser, allTasks);
		ContentTaskGenerator.maybeAddTasks(noomUser, allTasks, taskContentAdapter);
        ContentTaskGenerator.maybeAddCoachCustomContentTasks(noomUser, allTasks, context);

		setTasksDate(allTasks, clientDate);

		return allTasks;
	}

	/**
	 * Overwrites any time a generator set, so every task falls at the beginning of clientDate's
	 * day.
	 */
	private void setTasksDate(List<Task> allTasks, Calendar clientDate) {
		for (Task task : allTasks) {
			task.setTime(DateUtils.getBeginningOfDay(clientDate));
		}
	}
}
