/*
 * Store observer that recalculates the calorie budget for an action's date whenever that action is
 * inserted, updated or removed.
 */
package com.solveren.android.datastore.observers;

import android.content.Context;

import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.shared.datastore.Action;

import javax.annotation.Nonnull;

public class CalorieBudgetUpdaterObserver implements IStoreObserver<Action> {

    private Context context;

    public CalorieBudgetUpdaterObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onObjectInsertOrUpdate(@Nonnull Action object, boolean fromReplication) {
        // Replicated writes are skipped, so only local inserts and updates trigger a
        // recalculation, while removals are not filtered this way.
        if (!fromReplication) {
            CalorieBudgetUpdater.update(context, object.getDate());
        }
    }

    @Override
    public void onObjectRemove(@Nonnull Action object) {
        CalorieBudgetUpdater.update(context, object.getDate());
    }

}
