package com.solveren.shared.datastore.migrator.filter;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class defines an interface that is used to select a list of actions and assignments from a data source that will be migrated to the
 * datastore if needed.
 */
public abstract class MigrationFilter {

  /**
   * Unset until filter() runs, and each call overwrites the previous results, so read them right
   * after filtering.
   */
  @Nonnull
  private List<Action> filteredActions;
  @Nonnull
  private List<Assignment> filteredAssignments;

  @Nonnull
  public List<Action> getFilteredActions() {
    return filteredActions;
  }

  @Nonnull
  public List<Assignment> getFilteredAssignments() {
    return filteredAssignments;
  }

  protected void setFilteredActions(@Nonnull List<Action> filteredActions) {
    this.filteredActions = filteredActions;
  }

  protected void setFilteredAssignments(@Nonnull List<Assignment> filteredAssignments) {
    this.filteredAssignments = filteredAssignments;
  }

  /**
   * Implementations must set both filtered lists through the setters, or the getters return stale
   * or null results.
   */
  public abstract void filter(@Nonnull List<Action> actions, @Nonnull List<Assignment> assignments);

}
