package com.solveren.android.tasks.sort.sorter;

import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import javax.annotation.Nonnull;

/**
 * An abstract class that defines a sorter. Sorters will compare task decorators to a given set of rules
 * that will determine if it applies or not.
 */
public abstract class Sorter {
    /**
     * Stored as given, with no range check; negative values are kept.
     */
    private int sortOrder;

    public Sorter (int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns whether this sorter's rule matches the decorator; must accept any non-null
     * decorator.
     */
    public abstract boolean applies(@Nonnull TaskDecorator taskDecorator);
}
