/*
 * Matches a task decorator whose task type equals the configured one; LogMealTaskSorter and
 * WebTaskSorter extend it and add a further check after calling this applies.
 */
package com.solveren.android.tasks.sort.sorter;

import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import javax.annotation.Nonnull;

/**
 * Sorts tasks a specific TasksType.
 */
public class TaskTypeSorter extends Sorter {
    @Nonnull
    private Task.TaskType taskType;

    public TaskTypeSorter(@Nonnull Task.TaskType taskType, int sortOrder) {
        super(sortOrder);
        this.taskType = taskType;
    }

    @Override
    public boolean applies(@Nonnull TaskDecorator taskDecorator) {
        return taskDecorator.getType() == taskType;
    }
}
