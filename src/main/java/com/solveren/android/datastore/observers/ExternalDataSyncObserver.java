package com.solveren.android.datastore.observers;

import android.content.Context;

import com.solveren.common.android.externalDataSync.ExternalDataUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.actions.WeighInAction;

import javax.annotation.Nonnull;

/**
 * This class monitors the action store, and triggers a sync with external data sources whenever
 * a weigh-in that did not come from an external data source is changed.
 */
public class ExternalDataSyncObserver implements IStoreObserver<Action> {

    @Nonnull private Context context;

    public ExternalDataSyncObserver(@Nonnull Context context) {
        this.context = context;
    }

    @Override
    public void onObjectInsertOrUpdate(@Nonnull Action object, boolean fromReplication) {
        if (!fromReplication) {
            onActionStoreModified(object);
        }
    }

    @Override
    public void onObjectRemove(@Nonnull Action object) {
        onActionStoreModified(object);
    }

    /**
     * This is an exact class match, so only WeighInAction itself counts. Skipping weigh-ins from
     * an external source keeps a sync from being started by data that source supplied. Removals
     * trigger a sync even when replicated.
     */
    private void onActionStoreModified(Action action) {
        if ((action.getClass() == WeighInAction.class) && !action.fromExternalDataSource()) {
            ExternalDataUtils.syncWithExternalDataSources(context);
        }
    }

}
