/*
 * Opens the activity monitor's SQLite database through one shared helper that creates or upgrades
 * its schema. A fresh install gets the entries, daily summaries and upload status tables at once,
 * then replication indexes on the last two. An older install is brought forward in onUpgrade: a
 * version 1 database first has daily summaries built from its stored entries, and any version
 * below 3 then has its summaries table migrated for replication.
 */
package com.lorbebex.activitymonitor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.ItemUploadStatusTable;
import com.solveren.android.common.replication.ReplicatedDatabase;
import com.solveren.android.common.replication.ReplicationSettings;
import com.solveren.android.common.replication.ReplicationTableMigrator;
import com.solveren.android.common.replication.ReplicationUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.activitymonitor.ActivityDay;

public class ActivityMonitorDatabase extends ReplicatedDatabase {
				
	public static final String DATABASE_NAME = "activityMonitorDb";
	private static final int CURRENT_DB_VERSION = 3;
	private static ActivityMonitorDatabase instance;
	private final Context appContext;


	private ActivityMonitorDatabase(Context applicationContext) {
		super(applicationContext, DATABASE_NAME, null, CURRENT_DB_VERSION);
		appContext = applicationContext;
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; once it exists, the context
	 * passed to later calls is ignored.
	 */
	public static synchronized ActivityMonitorDatabase getInstance(Context applicationContext) {
		if (instance == null) {
			instance = new ActivityMonitorDatabase(applicationContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ActivityMonitorEntriesTable.createDatabaseTable(db);
		ActivityDailySummariesTable.createDatabaseTable(db);
		ItemUploadStatusTable.createDatabaseTable(db);

		addReplicationIndexes(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 database also falls through to the next block, so it is backfilled and then
		// migrated; for example, 1 to 3 runs both steps while 2 to 3 runs only the second.
		if (oldVersion == 1) {
			ActivityDailySummariesTable.createDatabaseTable(db);
			// The helper can't hand out its database while upgrading it, so each summary is written
			// to db as ActivityDailySummariesTable.addOrUpdateSummary writes it.
			for (ActivityDay detailedDay : ActivityMonitorEntriesTable.getAllActivityDays(db)) {
				ContentValues values = new ContentValues(3);
				// Summary rows are keyed by 6 AM on the entry's day, at minute accuracy.
				values.put("day", SqlDateUtils.getSQLDateTimeStringWithMinuteAccuracy(DateUtils.get6AmOnDay(detailedDay.getDate())));
				values.put("totalSteps", detailedDay.getTotalStepCount());
				ReplicationUtils.fillReplicationColumnValues(values, new ReplicationSettings(getApplicationContext()).getReplicationGeneration(), null, db, ActivityDailySummariesTable.TABLE_NAME, false);
				db.replace(ActivityDailySummariesTable.TABLE_NAME, "", values);
			}
		}
		if (oldVersion < 3) {
			new ReplicationTableMigrator(db, "ActivityDailySummaries").performMigration();
			ItemUploadStatusTable.createDatabaseTable(db);
			new ReplicationTableMigrator(db, "ItemUploadStatus").addIndexes();
		}
	}

	private void addReplicationIndexes(SQLiteDatabase db) {
		new ReplicationTableMigrator(db, "ActivityDailySummaries").addIndexes();
		new ReplicationTableMigrator(db, "ItemUploadStatus").addIndexes();
	}

	/**
	 * Returns the context saved in the constructor, which onUpgrade uses to read the replication
	 * generation.
	 */
	@Override
	protected Context getApplicationContext() {
		return appContext;
	}

}
