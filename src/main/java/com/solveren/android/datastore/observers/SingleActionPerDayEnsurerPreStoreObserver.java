/*
 * On a local insert or update, deletes every other stored action of the same class on the same
 * date, so the incoming action is the one that remains for that day.
 */
package com.solveren.android.datastore.observers;

import com.solveren.android.datastore.ActionStore;
import com.solveren.shared.datastore.Action;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class is used to make sure only one action is stored per day within one type of action
 */
public class SingleActionPerDayEnsurerPreStoreObserver implements IStoreObserver<Action> {

    @Nonnull
    ActionStore actionStore;

    public SingleActionPerDayEnsurerPreStoreObserver(@Nonnull ActionStore actionStore) {
        this.actionStore = actionStore;
    }

    @Override
    public void onObjectInsertOrUpdate(@Nonnull Action object, boolean fromReplication) {
        // Replicated writes are left alone, so duplicates arriving through replication are not
        // removed here.
        if (!fromReplication) {
            Class<? extends Action> actionType = object.getClass();
            List<? extends Action> currentActions = actionStore.queries().getAllActionsOfTypeForDate(actionType, object.getDate());
            for (Action current: currentActions) {
                // Matching by UUID keeps an update to an already stored action from deleting
                // itself. For example, two weigh-ins already stored on a day and a new one
                // arriving cause both older ones to be removed.
                if (!current.getUuid().equals(object.getUuid())) {
                    actionStore.removeByUuid(current.getUuid());
                }
            }
        }
    }

    @Override
    public void onObjectRemove(@Nonnull Action object) {
        // nothing
    }

}
