/*
 * Matches UNKNOWN-type BaseActionAssignmentDecorators whose assignment class equals the configured
 * one, optionally also requiring an exact action class. The two-argument constructor delegates
 * with a null action type, which turns the action check off.
 */
package com.solveren.android.tasks.sort.sorter;

import com.solveren.android.tasks.decorators.BaseActionAssignmentDecorator;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sorts tasks that are BaseActionAssignmentDecorators by assignment type.
 * If the optional ActionType is present, only assignments with that action type
 * will also be sorted.
 */
public class AssignmentTypeSorter extends Sorter {
    @Nonnull
    private Class<? extends Assignment> assignmentType;

    /**
     * When null, any action class is accepted and only the assignment class decides.
     */
    @Nullable
    private Class<? extends Action> actionType;

    public AssignmentTypeSorter(@Nonnull Class<? extends Assignment> assignmentType, int sortOrder) {
        this(assignmentType, null, sortOrder);
    }

    public AssignmentTypeSorter(@Nonnull Class<? extends Assignment> assignmentType, @Nullable Class<? extends Action> actionType, int sortOrder) {
        super(sortOrder);
        this.assignmentType = assignmentType;
        this.actionType = actionType;
    }

    @Override
    public boolean applies(@Nonnull TaskDecorator taskDecorator) {
        // Decorators with a known task type, or of any other class, are rejected here before the
        // cast below can run.
        if (taskDecorator.getType() != Task.TaskType.UNKNOWN || !(taskDecorator instanceof BaseActionAssignmentDecorator)) {
            return false;
        }

        BaseActionAssignmentDecorator actionAssignmentDecorator = (BaseActionAssignmentDecorator)taskDecorator;

        // Class objects are compared by identity, so a decorator whose assignment class is a
        // subclass of assignmentType gives false.
        boolean ofAssignmentType = (actionAssignmentDecorator.getAssignmentType() == assignmentType);
        if (actionType == null) {
            return ofAssignmentType;
        }

        // Example: with actionType set, a decorator with the right assignment class but a
        // different action class yields false.
        return ofAssignmentType && actionAssignmentDecorator.getActionType() == actionType;
    }
}
