/*
 * Configures the generic migration for weigh-in data by returning WeighInAction and
 * WeighInAssignment. These are the types whose current records the base generator fetches, removes
 * and replaces with converted legacy data. The constructor only forwards its collaborators to the
 * base class, which owns the whole migration flow.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;

import javax.annotation.Nonnull;

public class SharedWeighInMigrationOperationsGenerator extends MigrationOperationsGenerator {

  public SharedWeighInMigrationOperationsGenerator(@Nonnull LegacyDataProvider legacyDataProvider, @Nonnull MigrationFilter migrationFilter, @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider, @Nonnull MigrationValidationErrorHandler validationErrorHandler) {
    super(legacyDataProvider, migrationFilter, actionsAndAssignmentsProvider, validationErrorHandler);
  }

  @Override
  @Nonnull
  protected Class<? extends Assignment> getAssignmentType() {
    return WeighInAssignment.class;
  }

  @Nonnull
  @Override
  protected Class<? extends Action> getActionType() {
    return WeighInAction.class;
  }
}
