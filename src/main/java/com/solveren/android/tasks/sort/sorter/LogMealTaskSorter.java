/*
 * Narrows a TaskTypeSorter fixed to LOG_MEAL, so a decorator must also report the configured
 * TimeSlot as its meal.
 */
package com.solveren.android.tasks.sort.sorter;

import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.LogMealTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import javax.annotation.Nonnull;

/**
 * Sorts LogMealTasks by {@link com.lorbebex.calorific.TimeSlot}
 */
public class LogMealTaskSorter extends TaskTypeSorter {
    @Nonnull
    private TimeSlot timeSlot;

    public LogMealTaskSorter(@Nonnull TimeSlot timeSlot, int sortOrder) {
        super(Task.TaskType.LOG_MEAL, sortOrder);
        this.timeSlot = timeSlot;
    }

    @Override
    public boolean applies(@Nonnull TaskDecorator taskDecorator) {
        // Because && short-circuits, the cast to LogMealTaskDecorator runs only for decorators the
        // base check found to be of type LOG_MEAL.
        return super.applies(taskDecorator) &&
                ((LogMealTaskDecorator)taskDecorator).getMeal() == timeSlot;
    }
}
