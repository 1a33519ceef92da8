/*
 * Keeps stored assignments in step with the actions they cover. After an action is updated or
 * removed, syncAssignments loads the assignments on that action's date that apply to it,
 * repopulates each from the actions in its date span and saves only those whose update reports a
 * change. AssignmentStore.store also calls populateAssignment before each fresh write when a
 * syncer has been set.
 */
package com.solveren.android.datastore;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;

import java.util.ArrayList;
import java.util.List;

public class DataStoreSyncer  {

  private final AssignmentStore assignmentStore;
  private final ActionStore actionStore;

  public DataStoreSyncer(AssignmentStore assignmentStore, ActionStore actionStore) {
    this.assignmentStore = assignmentStore;
    this.actionStore = actionStore;
  }

  /**
   * storeSyncedAssignment is used instead of store so the assignment is not populated a second
   * time.
   */
  public void syncAssignments(Action updatedOrRemovedAction) {
    List<Assignment> assignments = assignmentStore.query().byDate(updatedOrRemovedAction.getDate()).fetchAll();
    for (Assignment assignment : filterAssignmentsByAction(assignments, updatedOrRemovedAction)) {
      if (populateAssignment(assignment)) {
        assignmentStore.storeSyncedAssignment(assignment);
      }
    }
  }

  /**
   * Fetches actions overlapping the assignment's span, keeps those it applies to and returns
   * whatever Assignment.update reports.
   */
  public boolean populateAssignment(Assignment assignment) {
    List<Action> actions = actionStore.query().byDateRange(assignment.getStartDate(), assignment.getEndDate()).fetchAll();
    actions = filterActionsByAssignment(actions, assignment);
    return assignment.update(actions);
  }

  protected List<Action> filterActionsByAssignment(List<Action> actions, Assignment assignment) {
    List<Action> result = new ArrayList<Action>();
    for (Action action : actions) {
      if (assignment.isAssignmentFor(action)) {
        result.add(action);
      }
    }
    return result;
  }

  protected List<Assignment> filterAssignmentsByAction(List<Assignment> assignments, Action action) {
    List<Assignment> result = new ArrayList<Assignment>();
    for (Assignment assignment : assignments) {
      if (assignment.isAssignmentFor(action)) {
        result.add(assignment);
      }
    }
    return result;
  }

}
