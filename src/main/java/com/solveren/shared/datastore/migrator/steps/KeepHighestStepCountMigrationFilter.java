/*
 * Narrows a date's daily-step actions and assignments to at most one of each. It keeps the action
 * with the most steps and the assignment with the highest target. Results are handed to the base
 * MigrationFilter through setFilteredActions and setFilteredAssignments rather than returned.
 */
package com.solveren.shared.datastore.migrator.steps;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class KeepHighestStepCountMigrationFilter extends MigrationFilter {
    @Override
    public void filter(@Nonnull List<Action> actions, @Nonnull List<Assignment> assignments) {
        List<Action> filteredActions = actions;
        List<Assignment> filteredAssignments = assignments;

        // Lists of size zero or one pass through as given, so an empty list stays empty.
        if (actions.size() > 1) {
            DailyStepAction highestAction = null;
            // The loop reads every element as a DailyStepAction, so the list must hold only that
            // type.
            List<DailyStepAction> dailyStepActions = CollectionUtils.changeListItemType(actions);

            for (DailyStepAction action : dailyStepActions) {
                // Strict greater-than keeps the first of equal counts; e.g. steps 300, 500, 500
                // keeps the first 500.
                if (highestAction == null ||
                    action.getSteps() > highestAction.getSteps()) {

                    highestAction = action;
                }
            }

            // The single-element list is immutable, so later code cannot add to or remove from the
            // filtered actions.
            filteredActions = Collections.singletonList((Action) highestAction);
        }

        if (assignments.size() > 1) {
            DailyStepAssignment highestAssignment = null;
            List<DailyStepAssignment> dailyStepAssignments = CollectionUtils.changeListItemType(assignments);

            for (DailyStepAssignment assignment : dailyStepAssignments) {
                // Same first-wins rule on ties as for actions, applied to the target step count.
                if (highestAssignment == null ||
                    assignment.getTargetSteps() > highestAssignment.getTargetSteps()) {

                    highestAssignment = assignment;
                }
            }
            filteredAssignments = Collections.singletonList((Assignment) highestAssignment);
        }

        setFilteredActions(filteredActions);
        setFilteredAssignments(filteredAssignments);
    }
}
