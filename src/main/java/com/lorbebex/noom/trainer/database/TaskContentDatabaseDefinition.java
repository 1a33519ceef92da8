/*
 * Describes the preloaded task-content database file: schema version 5, file name "taskcontent",
 * internal storage. getInstance creates one shared definition on first use. clearInstance drops it
 * so the next getInstance builds a fresh one. Both methods synchronize on the class.
 */
package com.lorbebex.noom.trainer.database;

import com.solveren.wlc.databases.PreloadedDatabaseDefinition;

public class TaskContentDatabaseDefinition extends PreloadedDatabaseDefinition<TaskContentDatabaseDefinition> {
    private static TaskContentDatabaseDefinition instance;

    public static synchronized TaskContentDatabaseDefinition getInstance() {
        if (instance == null) {
            instance = new TaskContentDatabaseDefinition(5, "taskcontent", PreloadedDatabaseDefinition.StorageType.INTERNAL);
        }

        return instance;
    }

    protected TaskContentDatabaseDefinition(int currentSchemaVersion, String filename, PreloadedDatabaseDefinition.StorageType storageType) {
        super(currentSchemaVersion, filename, storageType);
    }

    public static synchronized void clearInstance() {
        instance = null;
    }
}
