package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.SharedWeighInMigrationOperationsGenerator;
import com.solveren.shared.datastore.migrator.filter.KeepLatestActionAndAssignmentMigrationFilter;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;

import javax.annotation.Nonnull;

/**
 * As part of migrating weigh ins to the new data store, it needs to pull a set of old weigh ins and assignments,
 * and then place them correctly in the new datastore.
 * <p>
 * The conversion itself is done by the shared {@link SharedWeighInMigrationOperationsGenerator}; this class provides
 * the Android specific data provider, filter and error handler.
 */
public class WeighInMigrator extends Migrator {

    /**
     * The super constructor calls both overrides below before this constructor returns.
     */
    public WeighInMigrator(@Nonnull Context appContext) {
        super(appContext);
    }

    @Nonnull @Override
    public MigrationOperationsGenerator.LegacyDataProvider getLegacyDataProvider() {
        // Creating the provider reads all legacy weigh-ins and weigh-in tasks at once. Migrator
        // calls this only once.
        return new WeighInLegacyDataProvider(appContext);
    }

    @Nonnull @Override
    public MigrationOperationsGenerator getMigrationOperationsGenerator(@Nonnull MigrationOperationsGenerator.LegacyDataProvider legacyDataProvider) {
        // A new filter, actions-and-assignments provider and error handler are created for each
        // generator, so no state is shared between migrators.
        MigrationFilter keepLatestActionAndAssignmentMigrationFilter = new KeepLatestActionAndAssignmentMigrationFilter();
        MigrationOperationsGenerator.ActionsAndAssignmentsProvider migrationActionsAndAssignmentsProvider = new AndroidActionAndAssignmentsProvider(appContext);
        AndroidMigrationValidationErrorHandler errorHandler = new AndroidMigrationValidationErrorHandler();
        return new SharedWeighInMigrationOperationsGenerator(legacyDataProvider, keepLatestActionAndAssignmentMigrationFilter,
                                                             migrationActionsAndAssignmentsProvider, errorHandler);
    }

}
