/*
 * Matches a task decorator only when its task type is UNKNOWN, it is a
 * BaseActionAssignmentDecorator, and its action class is exactly the configured Action class.
 */
package com.solveren.android.tasks.sort.sorter;

import com.solveren.android.tasks.decorators.BaseActionAssignmentDecorator;
import com.solveren.shared.datastore.Action;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import javax.annotation.Nonnull;

/**
 * Sorts tasks that are BaseActionAssignmentDecorators by action type
 */
public class ActionTypeSorter extends Sorter {
    @Nonnull
    private Class<? extends Action> actionType;

    public ActionTypeSorter(@Nonnull Class<? extends Action> actionType, int sortOrder) {
        super(sortOrder);
        this.actionType = actionType;
    }

    @Override
    public boolean applies(@Nonnull TaskDecorator taskDecorator) {
        // The && chain short-circuits, so the cast runs only after the instanceof check passes; ==
        // compares Class identity, so a subclass of actionType does not match.
        return taskDecorator.getType() == Task.TaskType.UNKNOWN &&
                taskDecorator instanceof BaseActionAssignmentDecorator &&
                ((BaseActionAssignmentDecorator) taskDecorator).getActionType() == actionType;
    }
}
