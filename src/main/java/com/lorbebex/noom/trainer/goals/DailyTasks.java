/*
 * Holds one day's tasks and answers lookups by UUID, type and index. The tasks are re-sorted by
 * the default DailyTaskSorter after construction and after each addTask. Scores refresh in two
 * steps: updateScores has each task update itself, then sets totalScore to the mean of the task
 * scores. The done and complete counts skip STEPS tasks with a zero step target and LOG_MULTI_MEAL
 * tasks with zero meals, as isRealTask decides. The point totals include every task.
 */
package com.lorbebex.noom.trainer.goals;

import com.solveren.android.tasks.sort.DailyTaskSorter;
import com.lorbebex.noom.trainer.goals.decorator.LogMultiMealTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DailyTasks {

	public final int dayOfTraining;
	private final Calendar day;
	/**
	 * The caller's list is stored without copying, so changes made through either reference are
	 * shared.
	 */
	private final ArrayList<TaskDecorator> allTasks;
	
	/**
	 * Stays 0 until updateScores or updateTotalScore runs; addTask does not recompute it.
	 */
	private float totalScore;
	
	public DailyTasks(Calendar day, int dayOfTraining, ArrayList<TaskDecorator> allTasks) {
		this.dayOfTraining = dayOfTraining;
		this.day = day;
		this.allTasks = allTasks;
		
		sortTasks();
	}
	
	public void addTask(TaskDecorator dbTask) {
		allTasks.add(dbTask);
		sortTasks();
	}
	
	public boolean hasTask(TaskDecorator task) {
		// Matches by UUID rather than identity, so any task with an equal UUID counts as present.
		return (getTaskByUUID(task.getUuid()) != null);
	}
	
	public TaskDecorator getTaskByUUID(UUID taskUUID) {
		TaskDecorator taskDecorator = null;
		for(TaskDecorator task : allTasks) {
			if(taskUUID.equals(task.getUuid())) {
				taskDecorator = task;
				break;
			}
		}
		
		return taskDecorator;
	}
	
	public float getTotalScore() {
		return this.totalScore;
	}
	
	public void updateScores() {
		for(TaskDecorator task : allTasks){
			task.updateScore();
		}
		updateTotalScore();
	}
	
	public void updateTotalScore() {
		// Each task gets weight 1/n, so totalScore is the mean. Scores 1, 0.5 and 0 give 0.5. With
		// no tasks the float weight is infinity, but the loop never runs and totalScore stays 0.
		float weight = 1f / this.allTasks.size();
		totalScore = 0;
		for(TaskDecorator task : allTasks) {
			totalScore += task.getScore() * weight;
		}
	}
	
	public void updatePreviousScores() {
		for(TaskDecorator task : allTasks) {
			task.updatePreviousScore();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<TaskDecorator> getAllTasks() {
		// The copy is shallow: callers may reorder or change the returned list freely, but the
		// task objects are shared.
		return (List<TaskDecorator>) allTasks.clone();
	}
	
	public boolean hasTasks() {
		return !allTasks.isEmpty();
	}
	
	public int getTaskCount() {
		return allTasks.size();
	}
	
	/**
	 * Subtracts once per type passed, so a type listed twice is subtracted twice. Example: 5
	 * tasks, 2 of them STEPS, with STEPS passed once, give 3.
	 */
	public int getTaskCountExcept(Task.TaskType... taskTypeExceptions) {
		int result = allTasks.size();
		for (Task.TaskType taskTypeException : taskTypeExceptions) {
			result -= getTasksByType(taskTypeException).size();
		}
		
		return result;
	}
	
	public TaskDecorator getTask(int taskIndex) {
		return allTasks.get(taskIndex);
	}
	
	/**
	 * The cast is unchecked. Because of erasure, a wrong T fails with ClassCastException at the
	 * caller's assignment, not here.
	 */
	public <T extends TaskDecorator> T getFirstTaskByType(Task.TaskType type){
		T result = null;
		
		for(TaskDecorator task : allTasks) {
			if(task.getType().equals(type)){
				@SuppressWarnings("unchecked")
				T castedTask = (T) task;
				result = castedTask;
				break;
			}
		}
		return result;
	}

	public boolean hasTaskByType(Task.TaskType type) {
		return (getFirstTaskByType(type) != null);
	}
	
	public <T extends TaskDecorator> List<T> getTasksByType(Task.TaskType type){
		List<T> result = new ArrayList<T>();
		
		for(TaskDecorator task : allTasks) {
			if(task.getType().equals(type)){
				@SuppressWarnings("unchecked")
				T castedTask = (T) task;
				result.add(castedTask);
			}
		}
		return result;
	}
	
	/**
	 * True for an empty list, and also when only tasks that isRealTask excludes are left undone.
	 */
	public boolean isEachTaskDone() {
		boolean isEachTaskDone = true;
		for(TaskDecorator task : allTasks){
			if(isRealTask(task) && !task.isDone()){
				isEachTaskDone = false;
				break;
			}
		}
		
		return isEachTaskDone;
	}

	/**
	 * The casts require every STEPS task to be a PedometerTaskDecorator and every LOG_MULTI_MEAL
	 * task to be a LogMultiMealTaskDecorator; any other class throws ClassCastException.
	 */
	public boolean isRealTask(TaskDecorator task) {
		boolean isRealTask = true;
		if(task.getType() == Task.TaskType.STEPS){
			PedometerTaskDecorator pedometerTask = (PedometerTaskDecorator)task;
			isRealTask = pedometerTask.getTargetSteps() != 0;
		}
			
		if(task.getType() == Task.TaskType.LOG_MULTI_MEAL){
			LogMultiMealTaskDecorator multiMealTask = (LogMultiMealTaskDecorator)task;
			isRealTask = multiMealTask.getNumberOfMealsInTask() != 0;
		}
		
		return isRealTask;
	}
	
	public int getNumberOfCompleteTasks() {
		int result = 0;
		
		for(TaskDecorator task : allTasks) {
			if(isRealTask(task) && task.isDone()) {
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Unlike the counts above, this sums over every task, including those that isRealTask
	 * excludes.
	 */
	public int getTotalPointDifference() {
		int result = 0;
		
		for(TaskDecorator task : allTasks){
			result += task.getPointDifference();
		}
		
		return result;
	}
	
	public int getTotalNoomPoints() {
		int result = 0;
		
		for (TaskDecorator task : allTasks){
			result += task.getNoomPoints();
		}
		return result;
	}
	
	public Calendar getDay() {
		return day;
	}
	
	public int getDayOfTraining() {
		return dayOfTraining;
	}
	
	private void sortTasks() {
		DailyTaskSorter.DEFAULT_TASK_SORTER.apply(allTasks);
	}
}
