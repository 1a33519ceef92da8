/*
 * Reduces converted legacy data to at most one action and one assignment before migration. Each
 * list is handled on its own. With two or more entries, it is replaced by a one-element list
 * holding the entry chosen by ActionUtils or AssignmentUtils; otherwise it is kept as passed.
 * Results are stored through the base class setters and read back by the generator through its
 * getters.
 */
package com.solveren.shared.datastore.migrator.filter;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.ActionUtils;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.AssignmentUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * If there are more than one action or more than one assignment, this filter will keep only the latest among them
 */
public class KeepLatestActionAndAssignmentMigrationFilter extends MigrationFilter {

  @Override
  public void filter(@Nonnull List<Action> actions, List<Assignment> assignments) {

    List<Action> filteredActions = actions;
    List<Assignment> filteredAssignments = assignments;
    // Lists of size 0 or 1 skip the selection, so an empty list stays empty and no utility is
    // called on it.
    if (actions.size() > 1) {
      Action latestLegacyAction = ActionUtils.getLatestUpdatedAction(actions);
      // Collections.singletonList is immutable, so later code cannot add to the filtered actions.
      filteredActions = Collections.singletonList(latestLegacyAction);
    }
    if (assignments.size() > 1) {
      Assignment latestLegacyAssignment = AssignmentUtils.getLatestAssignment(assignments);
      filteredAssignments = Collections.singletonList(latestLegacyAssignment);
    }
    setFilteredActions(filteredActions);
    setFilteredAssignments(filteredAssignments);
  }

}
