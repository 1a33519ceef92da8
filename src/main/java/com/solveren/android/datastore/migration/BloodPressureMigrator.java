/*
 * Wires the blood pressure migration together. The legacy provider reads old log rows and tasks.
 * The generator combines that provider with a KeepLatestActionAndAssignmentMigrationFilter, the
 * device's existing actions and assignments, and the Crashlytics error handler.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.SharedBloodPressureMigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.filter.KeepLatestActionAndAssignmentMigrationFilter;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;

import javax.annotation.Nonnull;

public class BloodPressureMigrator extends Migrator {
    public BloodPressureMigrator(@Nonnull Context appContext) {
        super(appContext);
    }

    @Nonnull
    @Override
    public MigrationOperationsGenerator.LegacyDataProvider getLegacyDataProvider() {
        return new BloodPressureLegacyDataProvider(appContext);
    }

    @Nonnull
    @Override
    public MigrationOperationsGenerator getMigrationOperationsGenerator(@Nonnull MigrationOperationsGenerator.LegacyDataProvider legacyDataProvider) {
        // Only the blood pressure migration passes a filter here; the blood glucose migrator
        // passes null in the same argument position.
        MigrationFilter migrationFilter = new KeepLatestActionAndAssignmentMigrationFilter();
        MigrationOperationsGenerator.ActionsAndAssignmentsProvider actionsAndAssignmentsProvider = new AndroidActionAndAssignmentsProvider(appContext);
        MigrationOperationsGenerator.MigrationValidationErrorHandler errorHandler = new AndroidMigrationValidationErrorHandler();

        // Arguments follow the order provider, filter, existing-data provider, error handler,
        // matching the blood glucose generator's constructor shape.
        return new SharedBloodPressureMigrationOperationsGenerator(legacyDataProvider, migrationFilter, actionsAndAssignmentsProvider, errorHandler);
    }
}
