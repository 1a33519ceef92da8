/*
 * Matches any task decorator that reports itself done, whatever its task type; the sort order is
 * only stored by the Sorter base class.
 */
package com.solveren.android.tasks.sort.sorter;

import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import javax.annotation.Nonnull;

/**
 * Sorts tasks that are done.
 */
public class DoneTaskSorter extends Sorter {
    public DoneTaskSorter(int sortOrder) {
        super(sortOrder);
    }

    @Override
    public boolean applies(@Nonnull TaskDecorator taskDecorator) {
        return taskDecorator.isDone();
    }
}
