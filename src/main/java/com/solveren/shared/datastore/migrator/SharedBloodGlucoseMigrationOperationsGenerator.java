/*
 * Configures the generic migration for blood glucose data. The base generator's flow runs
 * unchanged; this subclass only names BloodGlucoseAction and BloodGlucoseAssignment as the types
 * whose current records are read and replaced. The constructor passes all four collaborators
 * straight to the base class, where a null filter means the converted data is migrated unfiltered.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.shared.datastore.assignments.BloodGlucoseAssignment;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SharedBloodGlucoseMigrationOperationsGenerator extends MigrationOperationsGenerator {

  public SharedBloodGlucoseMigrationOperationsGenerator(@Nonnull LegacyDataProvider legacyDataProvider, @Nullable MigrationFilter migrationFilter, @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider, @Nonnull MigrationValidationErrorHandler validationErrorHandler) {
    super(legacyDataProvider, migrationFilter, actionsAndAssignmentsProvider, validationErrorHandler);
  }

  @Override
  @Nonnull
  protected Class<? extends Assignment> getAssignmentType() {
    return BloodGlucoseAssignment.class;
  }

  @Nonnull
  @Override
  protected Class<? extends Action> getActionType() {
    return BloodGlucoseAction.class;
  }
}
