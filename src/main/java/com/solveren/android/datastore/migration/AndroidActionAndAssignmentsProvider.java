/*
 * Supplies the migration generator with the actions and assignments already stored on the device,
 * looked up by type and date through the app's DataStore singleton. Both lookups filter only by
 * class and date; the accessCode argument is accepted but neither method reads it.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;

import com.solveren.android.datastore.ActionStoreQueries;
import com.solveren.android.datastore.AssignmentStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.migrator.MigrationOperationsGenerator;

import java.util.List;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class AndroidActionAndAssignmentsProvider implements MigrationOperationsGenerator.ActionsAndAssignmentsProvider {

    @Nonnull
    private final ActionStoreQueries actionStoreQueries;
    @Nonnull
    private final AssignmentStore assignmentStore;

    /**
     * Both store handles come from the same DataStore instance and are fetched once here, so every
     * later lookup reuses them.
     */
    public AndroidActionAndAssignmentsProvider(@Nonnull Context appContext) {
        this.actionStoreQueries = DataStore.getInstance(appContext).actions().queries();
        this.assignmentStore = DataStore.getInstance(appContext).assignments();
    }

    @Nonnull
    @Override
    public List<Action> getActions(@Nonnull Class<? extends Action> actionClass, @Nonnull String accessCode, @Nonnull LocalDate localDate) {
        // changeListItemType adapts the query's result to the List<Action> that the interface must
        // return; the query itself does the filtering by type and date.
        return CollectionUtils.changeListItemType(actionStoreQueries.getAllActionsOfTypeForDate(actionClass, localDate));
    }

    @Nonnull
    @Override
    public List<Assignment> getAssignments(@Nonnull Class<? extends Assignment> assignmentClass, @Nonnull String accessCode, @Nonnull LocalDate localDate) {
        // Chained filters narrow the assignment query to one class and one date before fetchAll
        // runs it.
        return assignmentStore.query().byType(assignmentClass).byDate(localDate).fetchAll();
    }
}
