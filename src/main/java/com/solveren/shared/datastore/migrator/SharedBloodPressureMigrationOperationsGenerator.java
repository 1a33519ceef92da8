/*
 * Configures the generic migration for blood pressure data, naming BloodPressureAction and
 * BloodPressureAssignment as the record types the base generator reads from the datastore and
 * replaces. All other behaviour comes from the base class, including the SERVER-source check, the
 * REMOVE-then-CREATE ordering and validation. The constructor forwards its four collaborators
 * unchanged.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.assignments.BloodPressureAssignment;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;

import javax.annotation.Nonnull;

public class SharedBloodPressureMigrationOperationsGenerator extends MigrationOperationsGenerator {

  public SharedBloodPressureMigrationOperationsGenerator(@Nonnull LegacyDataProvider legacyDataProvider, @Nonnull MigrationFilter migrationFilter, @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider, @Nonnull MigrationValidationErrorHandler validationErrorHandler) {
    super(legacyDataProvider, migrationFilter, actionsAndAssignmentsProvider, validationErrorHandler);
  }

  @Nonnull
  @Override
  protected Class<? extends Assignment> getAssignmentType() {
    return BloodPressureAssignment.class;
  }

  @Nonnull
  @Override
  protected Class<? extends Action> getActionType() {
    return BloodPressureAction.class;
  }
}
