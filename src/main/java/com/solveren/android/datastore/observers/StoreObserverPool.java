package com.solveren.android.datastore.observers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is used to notify observers of object insert/update/remove operations.  Subscribers
 * can choose to be subscribed to either all operations of a specific type, or operations of all
 * types.
 */
public class StoreObserverPool<T> {

    /**
     * The set of observers that are interested in changes only related to a specific type.
     */
    private Map<Class<? extends T>, List<IStoreObserver<T>>> typeSpecificObservers = new HashMap<>();

    /**
     * The set of observers that are interested in updates related to any type stored in this store.
     */
    private List<IStoreObserver<T>> generalObservers = new ArrayList<>();

    /**
     * Add an observer to this store. The observer can choose to be notified of any changes to any
     * actions stored, or only of actions with a particular type matching the 'type' parameter.
     */
    public synchronized void addObserver(@Nonnull IStoreObserver<T> newObserver, @Nullable Class<? extends T> type) {
        // A null type subscribes to every object. Registering the same observer twice means it is
        // notified twice.
        if (type == null) {
            generalObservers.add(newObserver);
        } else {
            List<IStoreObserver<T>> observerList = typeSpecificObservers.get(type);
            if (observerList == null) {
                observerList = new ArrayList<>();
                typeSpecificObservers.put(type, observerList);
            }
            observerList.add(newObserver);
        }
    }

    public synchronized void notifyOfInsertOrUpdate(@Nonnull T object, boolean fromReplication) {
        // General observers run first, then those registered for the object's exact runtime class.
        // An observer registered for a superclass never hears about subclass objects.
        notifyOfObjectInsertOrUpdate(generalObservers, object, fromReplication);
        notifyOfObjectInsertOrUpdate(typeSpecificObservers.get(object.getClass()), object, fromReplication);
    }

    public synchronized void notifyOfRemove(@Nonnull T object) {
        notifyOfObjectRemove(generalObservers, object);
        notifyOfObjectRemove(typeSpecificObservers.get(object.getClass()), object);
    }

    /**
     * Callbacks run in registration order while the pool's lock is held. Calling addObserver from
     * inside a callback re-enters that lock and would modify the list being iterated.
     */
    private void notifyOfObjectInsertOrUpdate(List<IStoreObserver<T>> observerList, @Nonnull T object, boolean fromReplication) {
        if (observerList != null) {
            for (IStoreObserver<T> observer: observerList) {
                observer.onObjectInsertOrUpdate(object, fromReplication);
            }
        }
    }

    private void notifyOfObjectRemove(@Nullable List<IStoreObserver<T>> observerList, @Nonnull T object) {
        if (observerList != null) {
            for (IStoreObserver<T> observer: observerList) {
                observer.onObjectRemove(object);
            }
        }
    }

}
