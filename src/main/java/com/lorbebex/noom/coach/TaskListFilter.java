package com.lorbebex.noom.coach;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.LogMultiMealTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.PedometerTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.generator.FourDayRampTaskGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Filters the tasks in the coach screen to remove tasks that shouldn't be shown
 */

public class TaskListFilter {

    private final Context appContext;

    public TaskListFilter(Context appContext){
        this.appContext = appContext;
    }

    public List<TaskDecorator> getTasksToShow(List<TaskDecorator> tasks){
        // Works on a copy. The caller's list is left unchanged.
        List<TaskDecorator> tasksToShow = new ArrayList<>(tasks);

        // The preferred filter runs first. If it shrinks the list, the exercise filter sees only
        // the shrunk list.
        filterPreferredTasks(tasksToShow);
        filterExerciseTasks(tasksToShow);

        return tasksToShow;
    }


    private void filterExerciseTasks(List<TaskDecorator> tasks) {
        // While a weekly exercise task exists, every DO_EXERCISE task is dropped.
        if (findTaskWithType(tasks, Task.TaskType.WEEKLY_EXERCISE) != null) {
            ListIterator<TaskDecorator> iterator = tasks.listIterator();
            while (iterator.hasNext()) {
                TaskDecorator task = iterator.next();
                if (task.getType() == Task.TaskType.DO_EXERCISE) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Filters the preferred tasks (profile setup/weight loss plan, and on day one of the four day ramp also meal logging/steps/web task).
     * If a preferred task has not been started, the list is reduced to the first such task, followed by the preferred tasks that are done.
     * @param tasks The tasks to maybe filter
     */
    private void filterPreferredTasks(List<TaskDecorator> tasks) {

        List<Task.TaskType> preferredTypes = new ArrayList<>();
        // Stays true until the first preferred task that has not been started is found.
        boolean shouldReorderTasks = true;

        preferredTypes.add(Task.TaskType.SETUP_PROFILE);
        preferredTypes.add(Task.TaskType.SETUP_WEIGHT_LOSS_PLAN);
        if(FourDayRampTaskGenerator.isFourDayRampDayOne(appContext)){
            preferredTypes.add(Task.TaskType.LOG_MULTI_MEAL);
            preferredTypes.add(Task.TaskType.STEPS);
            preferredTypes.add(Task.TaskType.WEB);
        }

        List<TaskDecorator> filteredTasks = new ArrayList<>();

        for (Task.TaskType type : preferredTypes) {
            // Only the first task of each type counts.
            TaskDecorator task = findTaskWithType(tasks, type);
            if (task != null && !isFakeTaskPlaceholder(task)) {
                // A score of 0.01 or less counts as not started. Only the first such task is kept,
                // at the front. Later unstarted tasks, and started tasks that are not done, are
                // dropped.
                if (task.getScore() <= 0.01F && shouldReorderTasks) {
                    filteredTasks.add(0, task);
                    shouldReorderTasks = false;
                } else if (task.isDone()) {
                    filteredTasks.add(task);
                }

            }
        }
        // The list is replaced only when an unstarted preferred task exists. Example: profile
        // unstarted and plan done gives [profile, plan].
        if (!shouldReorderTasks) {
            tasks.clear();
            tasks.addAll(filteredTasks);
        }
    }


    private boolean isFakeTaskPlaceholder(TaskDecorator task){
        // A steps task with a target of 0 or less, or a meal task with 0 meals, counts as a
        // placeholder and never becomes a preferred task.
        return (task.getType() == Task.TaskType.STEPS && ((PedometerTaskDecorator)task).getTargetSteps() <= 0) ? true :
                task.getType() == Task.TaskType.LOG_MULTI_MEAL && ((LogMultiMealTaskDecorator)task).getNumberOfMealsInTask() == 0 ? true : false;
    }

    private TaskDecorator findTaskWithType(List<TaskDecorator> tasks, Task.TaskType type) {
        for (TaskDecorator task : tasks) {
            if (task.getType() == type) {
                return task;
            }
        }
        return null;
    }

}
