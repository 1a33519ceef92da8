/*
 * Holds the fixed settings of one preloaded database (schema version, name, internal or external
 * storage) and lazily creates the single manager that serves it; the self-referencing type R keeps
 * the manager and its callbacks typed to the concrete subclass.
 */
package com.solveren.wlc.databases;

import android.content.Context;

public abstract class PreloadedDatabaseDefinition<R extends PreloadedDatabaseDefinition<R>> {

    public enum StorageType {
        INTERNAL,
        EXTERNAL
    }

    public final int currentSchemaVersion;
    public final String name;

    public final StorageType storageType;
    private PreloadedDatabaseManager<R> manager;

    protected PreloadedDatabaseDefinition(int currentSchemaVersion, String name, StorageType storageType) {
        this.currentSchemaVersion = currentSchemaVersion;
        this.name = name;
        this.storageType = storageType;
    }

    /**
     * Synchronized so concurrent first calls share one manager; the application context is passed
     * so no Activity is held by it.
     */
    public synchronized PreloadedDatabaseManager<R> getManager(Context context) {
        if (manager == null) {
            manager = new PreloadedDatabaseManager(context.getApplicationContext(), this);
        }
        return manager;
    }

    /**
     * Does nothing by default; subclasses override it to react to a reload.
     */
    protected void onDatabaseReloaded() {
    }
}
