package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.SharedBloodGlucoseMigrationOperationsGenerator;

import javax.annotation.Nonnull;

/**
 * Wires the blood glucose provider, the data store reader and the Crashlytics error handler into
 * the shared generator.
 */
public class BloodGlucoseMigrator extends Migrator {
    public BloodGlucoseMigrator(@Nonnull Context appContext) {
        super(appContext);
    }

    @Nonnull
    @Override
    public MigrationOperationsGenerator.LegacyDataProvider getLegacyDataProvider() {
        // Each call builds a new provider, which reads the whole legacy table and task list again.
        return new BloodGlucoseLegacyDataProvider(appContext);
    }

    @Nonnull
    @Override
    public MigrationOperationsGenerator getMigrationOperationsGenerator(@Nonnull MigrationOperationsGenerator.LegacyDataProvider legacyDataProvider) {
        MigrationOperationsGenerator.ActionsAndAssignmentsProvider actionsAndAssignmentsProvider = new AndroidActionAndAssignmentsProvider(appContext);
        MigrationOperationsGenerator.MigrationValidationErrorHandler errorHandler = new AndroidMigrationValidationErrorHandler();

        // No migration filter is passed here, unlike in BloodPressureMigrator.
        return new SharedBloodGlucoseMigrationOperationsGenerator(legacyDataProvider, null, actionsAndAssignmentsProvider, errorHandler);
    }
}
