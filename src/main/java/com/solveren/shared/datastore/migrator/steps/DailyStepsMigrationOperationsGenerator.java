/*
 * Configures the shared MigrationOperationsGenerator for daily steps. It names DailyStepAction and
 * DailyStepAssignment as the types it handles and always installs a
 * KeepHighestStepCountMigrationFilter, so callers supply only the data providers and the error
 * handler.
 */
package com.solveren.shared.datastore.migrator.steps;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import javax.annotation.Nonnull;

public class DailyStepsMigrationOperationsGenerator extends MigrationOperationsGenerator {

    public DailyStepsMigrationOperationsGenerator(@Nonnull LegacyDataProvider legacyDataProvider,
                                                  @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider,
                                                  @Nonnull MigrationValidationErrorHandler validationErrorHandler) {
        // A new filter instance is created for each generator, so the filtered lists one filter
        // stores are not shared with other generators.
        super(legacyDataProvider, new KeepHighestStepCountMigrationFilter(), actionsAndAssignmentsProvider, validationErrorHandler);
    }

    @Override
    @Nonnull
    protected Class<? extends Assignment> getAssignmentType() {
        return DailyStepAssignment.class;
    }

    @Override
    @Nonnull
    protected Class<? extends Action> getActionType() {
        return DailyStepAction.class;
    }
}
