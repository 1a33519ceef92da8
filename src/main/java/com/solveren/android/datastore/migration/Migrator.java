package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.AssignmentStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.migrator.MigrationOperations;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

/**
 * To import past data into the new datastore we use 2 kinds of objects:
 * <ul>
 *     <li> {@link Migrator} - This object is responsible for implementing all methods, which are relevant to <u>external
 *          dependencies</u>.
 *          These dependencies are defined by the abstract methods.</li>
 *          <br />
 *     <li> {@link MigrationOperationsGenerator} - This is the shared logic which manipulates the data.</li>
 *          <br />
 * </ul>
 * In addition to the data aggregation part, this class also includes the part to receive all of the old data, pass it
 * to the shared logic, and then insert the new data into the new datastore.
 * <p>
 */
public abstract class Migrator {

    //App context.
    @Nonnull
    protected final Context appContext;

    //Different datastores.
    @Nonnull private ActionStore actionStore;
    @Nonnull private AssignmentStore assignmentStore;

    //Indicates whether the account is signed or not.
    @Nonnull protected AccountSettings accountSettings;

    //Generates the {@link MigrationOperations} (based on the imported dates).
    @Nonnull private MigrationOperationsGenerator migrationOperationsGenerator;

    //The dates which have to be migrated, according to whatever the implementation needs.
    @Nonnull private Set<LocalDate> datesToMigrate;

    /**
     * The abstract hooks below run from this constructor, before any subclass field is assigned,
     * so implementations may rely only on appContext, which is set on the first line.
     */
    public Migrator(@Nonnull Context appContext) {
        this.appContext = appContext;
        this.actionStore = DataStore.getInstance(appContext).actions();
        this.assignmentStore = DataStore.getInstance(appContext).assignments();
        this.accountSettings = new AccountSettings(appContext);

        //Init parameters from legacy data provider.
        MigrationOperationsGenerator.LegacyDataProvider legacyDataProvider = getLegacyDataProvider();

        //Init parameters from converter.
        migrationOperationsGenerator = getMigrationOperationsGenerator(legacyDataProvider);
        // The dates are read once here, so migrate() walks this snapshot and does not see legacy
        // data added after construction.
        datesToMigrate = legacyDataProvider.getSetOfDatesToMigrate();
    }

    /**
     * Start migration process.
     * <p>
     * It goes over all dates provided by data provider, run the conversion on that data and make the necessary updates
     * to the new datastores.
     * <p>
     * It logs the beginning and ending of the migration. We add a provider specific string to the name of the
     * events.
     * <p>
     */
    public void migrate() {
        // The subclass simple name prefixes the events and is passed to the generator, e.g.
        // WeighInMigrator yields "WeighInMigrator_started"; renaming a subclass renames its
        // events.
        String migratorName = getClass().getSimpleName();
        //Send event that migration has started.
        if (accountSettings.hasAccount()) {
            // Events are sent only when an account exists, while the migration itself runs either
            // way.
            CoachBaseApi.eventTracker(migratorName + "_started").send();
        }

        //Convert - will convert the old data to new {@link Action}s and {@link Assignment}s.
        for (LocalDate date : datesToMigrate) {
            // Each date's operations are generated and stored before the next date is read. The
            // iteration order is whatever the provider's set gives.
            MigrationOperations migrationOperations = migrationOperationsGenerator.generateMigrationOperations(0L, null, date, migratorName);
            executeOperations(migrationOperations);
        }

        //Send event that migration has finished.
        if (accountSettings.hasAccount()) {
            CoachBaseApi.eventTracker(migratorName + "_done").send();
        }
    }

    /**
     * Iterates over the {@link MigrationOperations} and performs the necessary updates with {@link ActionStore} and
     * {@link AssignmentStore}.
     *
     * @param operations - The operations to import.
     */
    protected void executeOperations(@Nonnull MigrationOperations operations) {

        //Import the actions into the action store.
        for (MigrationOperations.Operation<Action> operation : operations.actions) {
            // CREATE and UPDATE both go through the same store call. REMOVE deletes by UUID alone.
            // Any other type falls through the switch with no effect.
            switch (operation.type) {
                case CREATE:
                case UPDATE:
                    actionStore.storeMigratedAction(operation.operand);
                    break;
                case REMOVE:
                    actionStore.removeByUuid(operation.operand.getUuid());
            }
        }

        //Import the assignments into the assignment store.
        for (MigrationOperations.Operation<Assignment> operation : operations.assignments) {
            // Assignments are written after all actions of the same batch, with the same mapping
            // of types to store calls.
            switch (operation.type) {
                case CREATE:
                case UPDATE:
                    assignmentStore.storeMigratedAssignment(operation.operand);
                    break;
                case REMOVE:
                    assignmentStore.removeByUuid(operation.operand.getUuid());
            }
        }

    }

    /**
     * Implementations should provide a {@link MigrationOperationsGenerator.LegacyDataProvider} object.
     * This will be used to gather the legacy data.
     * <p>
     * There is a need for an abstract method, because each provider require a hook to the datastore, and also
     * contain the algorithm to parse/filter the old data.
     * <p>
     */
    @Nonnull
    public abstract MigrationOperationsGenerator.LegacyDataProvider getLegacyDataProvider();

    /**
     * Implementations should provide a {@link MigrationOperationsGenerator} object.
     * This will be used to convert the data into operations that can be performed on the datastore.
     * <p>
     * There is a need for an abstract method, because each provider include an algorithm to parse the old data.
     * <p>
     * @param legacyDataProvider - The data provider which contains all of the data that should be converted to the
     *                              new data store.
     */
    @Nonnull
    public abstract MigrationOperationsGenerator getMigrationOperationsGenerator(@Nonnull MigrationOperationsGenerator.LegacyDataProvider legacyDataProvider);

}
