/*
 * Callback contract a store uses to tell observers about writes and removals.
 */
package com.solveren.android.datastore.observers;

import javax.annotation.Nonnull;

public interface IStoreObserver<T> {

    void onObjectInsertOrUpdate(@Nonnull T object, boolean fromReplication);

    void onObjectRemove(@Nonnull T object);

}
