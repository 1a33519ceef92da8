/*
 * Single shared SQLite helper for the app's main database file at schema version 20. onCreate
 * builds every table for a fresh install at the current version. onUpgrade replays, in ascending
 * order, each migration step whose threshold exceeds the stored version, so an old file passes
 * through every later step. Both paths reach the DataStore tables through a wrapper built from the
 * stored application context.
 */
package com.lorbebex.noom.trainer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.ItemUploadStatusTable;
import com.solveren.android.common.replication.ReplicatedDatabase;
import com.solveren.android.common.replication.ReplicationTableMigrator;
import com.solveren.android.common.sqlite.SimpleAndroidSQLiteWrapper;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.android.groups.model.GroupsNotificationTable;
import com.solveren.android.groups.model.GroupsPrivateMessagesTable;
import com.solveren.wlc.messaging.data.storage.UserMealMessagesTable;
import com.solveren.wlc.messaging.data.storage.UserMessageCommentsTable;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.lorbebex.calorific.DatabaseUpgradeUtils;
import com.lorbebex.noom.measurements.MeasurementsTable;

public class NoomDatabase extends ReplicatedDatabase {
	public static final String DATABASE_NAME = "noomDb3";
	private static final int CURRENT_DB_VERSION = 20;
	/**
	 * Cached by getInstance; the Context passed on the first call is the one kept, and contexts
	 * passed on later calls are ignored.
	 */
	private static NoomDatabase theDatabase = null;
	private final Context appContext;

    private NoomDatabase(Context appContext) {
    	this(appContext, DATABASE_NAME);
    }
    
    private NoomDatabase(Context appContext, String databaseName) {
		super(appContext, databaseName, null, CURRENT_DB_VERSION);
		this.appContext = appContext;
	}

	public static synchronized NoomDatabase getInstance(Context appContext) {
    	if (theDatabase == null) {
    		theDatabase = new NoomDatabase(appContext);
    	}
    	return theDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	TasksTable.createDatabaseTable(db);
        ItemUploadStatusTable.createDatabaseTable(db);
        MeasurementsTable.createDatabaseTable(db);
        GroupsFeedTable.createDatabaseTable(db);
        GroupsNotificationTable.createDatabaseTable(db);
        UserMessagesTable.createDatabaseTable(db);
        UserMealMessagesTable.createDatabaseTable(db);
        UserMessageCommentsTable.createDatabaseTable(db);

		SimpleAndroidSQLiteWrapper simpleDb = new SimpleAndroidSQLiteWrapper(getApplicationContext(), db);
        DataStore.createDatabaseTables(simpleDb);
        
        // Indexes are added last, once the tables they target have been created above.
        addReplicationIndexes(db);        
    }
    
    /**
     * The steps are independent ifs, not else-ifs, so a file at version 12 runs the steps for
     * below 13, 14, 15, 16 and 18 in that order, while a file already at 18 or 19 runs none.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
	    	upgradeGoalsTableToSupportReplication(db);
            ItemUploadStatusTable.createDatabaseTable(db);
        }
        if (oldVersion < 5) {
	    	DatabaseUpgradeUtils.addReplicationIndexesToAllTables(db, new String[] {"Goals", "ItemUploadStatus"});
        }
        if (oldVersion < 6) {
            MeasurementsTable.createDatabaseTable(db);
        }
        if (oldVersion < 7) {
            DatabaseUpgradeUtils.recreateMeasurementsTable(appContext, db);
            // Indexed once the table stands in its final form, as recreating it drops its index.
            new ReplicationTableMigrator(db, "Measurements").addIndexes();
        }
        if (oldVersion < 8) {
            GroupsFeedTable.createDatabaseTable(db);
        }
        if (oldVersion < 11) {
            GroupsNotificationTable.createDatabaseTable(db);
        }
        if (oldVersion < 13) {
            // Version 13 replaces the group private messages table with the user messages table.
            GroupsPrivateMessagesTable.deleteTableIfExists(db);
			UserMessagesTable.createDatabaseTable(db);
        }
        if (oldVersion < 14) {
            UserMealMessagesTable.createDatabaseTable(db);
        }

        // Drop and recreate the user messages table.
        if (oldVersion < 15) {
			// Coming from below 13, this runs right after the step above created the table, so
			// that fresh table is dropped and built again.
			UserMessagesTable.removeDatabaseTable(db);
            UserMessagesTable.createDatabaseTable(db);
        }
        if (oldVersion < 16) {
            UserMessageCommentsTable.createDatabaseTable(db);
        }
		if(oldVersion < 18) {
			// Creates the same DataStore tables that onCreate makes for fresh installs.
			SimpleAndroidSQLiteWrapper simpleDb = new SimpleAndroidSQLiteWrapper(getApplicationContext(), db);
			DataStore.createDatabaseTables(simpleDb);
		}
    }

	/**
	 * Supplies the context given at construction, from which the DataStore wrappers in onCreate
	 * and onUpgrade are built.
	 */
	@Override
	protected Context getApplicationContext() {
		return appContext;
	}
        
    private void addReplicationIndexes(SQLiteDatabase db) {
    	String[] tableNames = {"Goals", "ItemUploadStatus", "Measurements"};
    	DatabaseUpgradeUtils.addReplicationIndexesToAllTables(db, tableNames);
    }
    
    /**
     * Only adds the generation column to the tasks table, whose name comes from TasksTable;
     * indexing happens in the version-5 step.
     */
    private void upgradeGoalsTableToSupportReplication(SQLiteDatabase db) {
    	String goalsTableName = TasksTable.getInstance(appContext).getTableName();
    	ReplicationTableMigrator migrator = new ReplicationTableMigrator(db, goalsTableName);
    	migrator.addGenerationUpdatedColumn();
    }

	/**
	 * Builds a helper for another file name outside the singleton; it is not cached in
	 * theDatabase, so each call returns a new instance.
	 */
	protected static NoomDatabase createNamedDatabase(Context appContext, String databaseName) {
		return new NoomDatabase(appContext, databaseName);
	}
}
