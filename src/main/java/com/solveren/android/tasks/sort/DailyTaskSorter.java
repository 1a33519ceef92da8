package com.solveren.android.tasks.sort;

import com.solveren.android.tasks.sort.sorter.ActionTypeSorter;
import com.solveren.android.tasks.sort.sorter.DoneTaskSorter;
import com.solveren.android.tasks.sort.sorter.LogMealTaskSorter;
import com.solveren.android.tasks.sort.sorter.Sorter;
import com.solveren.android.tasks.sort.sorter.TaskTypeSorter;
import com.solveren.android.tasks.sort.sorter.WebTaskSorter;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Gives each task the order of the first matching sorter plus a random offset, then sorts
 * ascending.
 */
public class DailyTaskSorter {

    // You provide the sort order for each type of task, as well as a cap for the randomizer. A higher cap means
    // more arbitrary sorting of this type of tasks, a lower cap means tasks will be sorted in the order given.

    // Each task takes the sort order of the first sort operation that applies to it, so operations added earlier
    // take precedence over later ones.


    public static final DailyTaskSorter DEFAULT_TASK_SORTER = DailyTaskSorter.init(50)
            // Coaching sort operations are applied first
            .taskType(Task.TaskType.COACH_INTRODUCTION, 1000)
            .taskType(Task.TaskType.COACH_CUSTOM, 1500)
            .taskType(Task.TaskType.LOG_MULTI_MEAL, 2000)
            // Fitness sort operations take place before web content/actions
            .taskType(Task.TaskType.STEPS, 3000)
            .taskType(Task.TaskType.WEEKLY_EXERCISE, 4000)
            // Tasks which are already done should be sorted to the bottom
           .doneTask(20000)
           .taskType(Task.TaskType.CONNECT_TO_GOOGLE_FIT, 6000)
           .contentType(WebTaskContentType.MESSAGE, 7000)
           .contentType(WebTaskContentType.SURVEY, 8000)
           // These tasks correspond to meals, so they should be sorted in their meal slot order.
           .logMeal(TimeSlot.BREAKFAST, 9000)
           .contentType(WebTaskContentType.CHALLENGE, 10000)
           .actionType(WeighInAction.class, 11000)
           .logMeal(TimeSlot.LUNCH, 12000)
           .contentType(WebTaskContentType.ARTICLE, 13000)
           .logMeal(TimeSlot.DINNER, 14000)
           .taskType(Task.TaskType.SCHEDULE_EXERCISE, 15000)
           .actionType(BloodPressureAction.class, 16000)
           .actionType(BloodGlucoseAction.class, 17000);


    /**
     * This is negative, -2^24, so unmatched tasks at Integer.MAX_VALUE move down by up to
     * 16777215. That stays far above every explicit order, never overflows, and shuffles unmatched
     * tasks among themselves.
     */
    private static final int RANDOMIZER_RANGE = 0 - (int) Math.pow(2.0, 24.0);

    private final List<Sorter> sorters = new ArrayList<Sorter>();

    private final int sortedRandomizerRange;

    private DailyTaskSorter(final int sortedRandomizerRange) {
        this.sortedRandomizerRange = sortedRandomizerRange;
    }

    public static @Nonnull DailyTaskSorter init(final int sortedRandomizerRange) {
        return new DailyTaskSorter(sortedRandomizerRange);
    }

    /**
     * Each builder method appends a sorter, so calls made earlier take precedence. Each returns
     * this for chaining.
     */
    public @Nonnull DailyTaskSorter doneTask(final int sortOrder) {
        sorters.add(new DoneTaskSorter(sortOrder));
        return this;
    }

    public @Nonnull DailyTaskSorter taskType(final @Nonnull Task.TaskType taskType, final int sortOrder) {
        sorters.add(new TaskTypeSorter(taskType, sortOrder));
        return this;
    }

    public @Nonnull DailyTaskSorter actionType(final @Nonnull Class<? extends Action> actionType, final int sortOrder) {
        sorters.add(new ActionTypeSorter(actionType, sortOrder));
        return this;
    }

    public @Nonnull DailyTaskSorter contentType(final @Nonnull WebTaskContentType contentType, final int sortOrder) {
        sorters.add(new WebTaskSorter(contentType, sortOrder));
        return this;
    }

    public @Nonnull DailyTaskSorter logMeal(final @Nonnull TimeSlot timeSlot, final int sortOrder) {
        sorters.add(new LogMealTaskSorter(timeSlot, sortOrder));
        return this;
    }

    /**
     * Reorders the given list in place, so the list must support clear and add.
     */
    public void apply(final @Nonnull List<TaskDecorator> taskDecorators) {
        final List<TaskWithSortOrder> sortedTasks = new ArrayList<TaskWithSortOrder>();

        for (TaskDecorator taskDecorator : taskDecorators) {
            int taskSortOrder = getSortOrderForTask(taskDecorator);

            sortedTasks.add(new TaskWithSortOrder(taskDecorator, taskSortOrder));
        }

        // Collections.sort is stable, so tasks with equal orders keep their input order.
        Collections.sort(sortedTasks);

        taskDecorators.clear();
        for (TaskWithSortOrder taskWithTimeOrder : sortedTasks) {
            taskDecorators.add(taskWithTimeOrder.getTaskDecorator());
        }
    }

    private int getSortOrderForTask(@Nonnull TaskDecorator taskDecorator) {
        // Integer.MAX_VALUE marks "no sorter matched". A sorter whose order is Integer.MAX_VALUE
        // also gets the wide negative range.
        int taskSortOrder = Integer.MAX_VALUE;
        for (Sorter sorter : sorters) {
            if (sorter.applies(taskDecorator)) {
                taskSortOrder = sorter.getSortOrder();
                break;
            }
        }

        // Tasks with no matching sort operation get a wide random offset below the maximum sort order
        int randomizerRange = sortedRandomizerRange;
        if (taskSortOrder == Integer.MAX_VALUE) {
            randomizerRange = RANDOMIZER_RANGE;
        }
        // Math.random() is in [0, 1) and the cast truncates toward zero, so the offset lies
        // between 0 and the range, excluding the range itself.
        return taskSortOrder + (int) (Math.random() * (randomizerRange));
    }

    private static class TaskWithSortOrder implements Comparable<TaskWithSortOrder> {
        private @Nonnull TaskDecorator task;
        private int sortOrder;
        public TaskWithSortOrder(@Nonnull TaskDecorator task, int sortOrder) {
            this.task = task;
            this.sortOrder = sortOrder;
        }

        public @Nullable TaskDecorator getTaskDecorator() {
            return task;
        }

        @Override
        public int compareTo(@Nonnull TaskWithSortOrder other) {
            // The subtraction cannot overflow while all orders are non-negative, as they are with
            // the default sorter.
            return this.sortOrder - other.sortOrder;
        }
    }


}
