/*
 * Collects the schema migration steps that CalorificDatabase.onUpgrade calls, plus a rebuild of
 * the Measurements table and a cleanup of duplicate ItemUploadStatus rows. Steps that first check
 * SQLiteUtils.columnExists can run again without effect. The bare ALTER TABLE steps rely on the
 * caller's version checks to run them only once per database. The duplicate cleanup opens both the
 * CalorificDatabase and NoomDatabase singletons itself, so it needs only a context.
 */
package com.lorbebex.calorific;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.replication.ItemUploadStatusTable;
import com.solveren.android.common.replication.ReplicationTableMigrator;
import com.solveren.android.common.sqlite.SQLiteUtils;
import com.lorbebex.noom.measurements.MeasurementsTable;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DatabaseUpgradeUtils {

	/**
	 * Adds the dateConsumed and timeSlot columns to the food entries table and fills them in from the
	 * time column.
	 */
	public static void addTimeslotColumnToFoodEntriesTable(SQLiteDatabase db) {
		// strftime('%H') yields a two-digit hour, so the text comparisons order correctly: a time
		// of 13:45 gives '13', which fails < '12' and passes < '14', giving slot 2.
		String[] updateSchemaSQLs = {
				// Holds the date() of the "time" column.
				"ALTER TABLE FoodEntries ADD dateConsumed DATE",

				// Next, we add an integer in which we'll enter the time slot.
				"ALTER TABLE FoodEntries ADD timeSlot INTEGER",

				// Finally, we update the database with the correct information, as follows:
				// dateConsumed + " 00:00:00"
				// timeSlot = 0 (0:00 - 9:59)
				// 1 (10:00 - 11:59)
				// 2 (12:00 - 13:59)
				// 3 (14:00 - 15:59)
				// 4 (16:00 - 19:59)
				// 5 (20:00 - 23:59)
				"UPDATE FoodEntries SET "+
						"dateConsumed = date(time) || \" 00:00:00\", " +
						"timeSlot = CASE WHEN strftime('%H', time) < '10' THEN 0 WHEN strftime('%H', time) < '12' THEN 1 WHEN strftime('%H', time) < '14' THEN 2 WHEN strftime('%H', time) < '16' THEN 3 WHEN strftime('%H', time) < '20' THEN 4 ELSE 5 END"
		};

		// The statements run in array order because the UPDATE needs both new columns to exist
		// first.
		for(String st : updateSchemaSQLs) {
			db.execSQL(st);
		}
	}

	public static void addWaterGoalColumnToUserProfileTable(SQLiteDatabase db) {
		if (!SQLiteUtils.columnExists(db, "UserProfile", "waterGoal")) {
			String updateSchemaSQL = "ALTER TABLE UserProfile ADD COLUMN waterGoal INTEGER DEFAULT 0 ";
			db.execSQL(updateSchemaSQL);	
		}
	}
	
	public static void addReplicationToAllTables(SQLiteDatabase db) {
		new ReplicationTableMigrator(db, "FoodEntries").performMigration();
		new ReplicationTableMigrator(db, "UserProfile").performMigration();
		ItemUploadStatusTable.createDatabaseTable(db);
	}
	
	public static void addObjectTypeColumnToItemUploadStatusTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE ItemUploadStatus ADD COLUMN objectType INTEGER");
	}
	
	public static void addReasonColumnToUserProfilesTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE UserProfile ADD COLUMN changeReason INTEGER");
	}
	
	public static void addActivityLevelMultiplierOverrideToUserProfilesTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE UserProfile ADD COLUMN activityLevelMultiplierOverride REAL");
	}
	
	public static void addFoodCategoryCodeColumnToFoodEntriesTable(SQLiteDatabase db) {
		if (!SQLiteUtils.columnExists(db, "FoodEntries", "foodCategoryCode")) {	
			String alterTableQuery = "ALTER TABLE FoodEntries ADD COLUMN foodCategoryCode STRING NULL";
			db.execSQL(alterTableQuery);
		}
	}
	
	public static void addMatchedSearchTermColumnToFoodEntriesTable(SQLiteDatabase db) {
		if (!SQLiteUtils.columnExists(db, "FoodEntries", "matchedSearchTerm")) {	
			String alterTableQuery = "ALTER TABLE FoodEntries ADD COLUMN matchedSearchTerm STRING NULL";
			db.execSQL(alterTableQuery);
		}
	}
	
	public static void addBarcodeRequiredColumnsToFoodEntriesTable(SQLiteDatabase db) {
		// extraDataJson is added last, so its presence stands in for all five columns, and this
		// one check guards the whole group.
		if (!SQLiteUtils.columnExists(db, "FoodEntries", "extraDataJson")) {	
			db.execSQL("ALTER TABLE FoodEntries ADD COLUMN calories INTEGER NULL DEFAULT NULL;");
			db.execSQL("ALTER TABLE FoodEntries ADD COLUMN servings DECIMAL(8, 4) NULL DEFAULT NULL;");
			db.execSQL("ALTER TABLE FoodEntries ADD COLUMN masterFoodUuid BLOB NULL DEFAULT NULL;");
			db.execSQL("ALTER TABLE FoodEntries ADD COLUMN customFoodUuid BLOB NULL DEFAULT NULL;");
			db.execSQL("ALTER TABLE FoodEntries ADD COLUMN extraDataJson BLOB NULL DEFAULT NULL;");
		}
	}
	
	public static void recreateMeasurementsTable(Context context, SQLiteDatabase db) {
		if (!SQLiteUtils.columnExists(db, "Measurements", "metricValue")) {
			// The rename, create, copy and drop share one transaction. During the copy, value
			// moves into metricValue and timeCreated moves into clientTimeInserted.
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE Measurements RENAME TO Measurements_tmp;");
				MeasurementsTable.createDatabaseTable(db);
				db.execSQL("INSERT INTO Measurements(id, uuid, type, metricValue, "
						+ "timeOfMeasurement, clientTimeInserted, "
						+ "generationUpdated) "
						+ "SELECT id, uuid, type, value, timeOfMeasurement, timeCreated, generationUpdated FROM "
						+ "Measurements_tmp;");
				db.execSQL("DROP TABLE Measurements_tmp;");
				db.setTransactionSuccessful();
			} catch (Throwable tr) {
				// The error is logged and swallowed. Because setTransactionSuccessful was not
				// reached, endTransaction rolls back every step, the old Measurements table stays
				// as it was, and the caller carries on.
				Crashlytics.logException(tr);
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public static void addReplicationIndexesToAllTables(SQLiteDatabase db, String[] tableNames) {
		// An empty array does nothing; each named table gets its replication indexes from
		// ReplicationTableMigrator.
		for (String tableName : tableNames) {
			new ReplicationTableMigrator(db, tableName).addIndexes();
		}
	}
	
	public static void removeDuplicateUuidsInItemUploadStatus(Context context) {
		SQLiteDatabase[] databasesToCorrect = new SQLiteDatabase[]{
			CalorificDatabase.getInstance(context).getWritableDatabase(),
			NoomDatabase.getInstance(context).getWritableDatabase()
		};
		for (SQLiteDatabase db : databasesToCorrect) {
			// Selects every row whose uuid appears more than once, except the one with the highest id.
			String toDeleteSql = "" +
				"SELECT I.addedId \n" +
				"  FROM ItemUploadStatus I \n" +
				"       JOIN ( \n" +
				"           SELECT uuid, max(addedId) as max_id \n" +
				"             FROM ItemUploadStatus \n" +
				"         GROUP BY uuid \n" +
				"           HAVING COUNT(*) > 1 \n" +
				"       ) D ON (D.uuid = I.uuid" +
					" AND D.max_id <> I.addedId) \n";

			// Keeps the row with the highest addedId for each uuid. For example, if one uuid has
			// rows with addedId 4, 9 and 12, only 4 and 9 come back for deletion.
			Cursor c = db.rawQuery(toDeleteSql, null);
			List<String> idsToDelete = new LinkedList<String>();
			while (c.moveToNext()) {
				String id = c.getString(0);
				idsToDelete.add(id);
			}
			c.close();

			// Deletes in batches of at most 500 bound ids, which stays under SQLite's default
			// limit of 999 host parameters; 1,200 ids go out as 500, 500 and 200. Each batch
			// removes its ids from the head of the list, so the list empties and the loop ends.
			while (!idsToDelete.isEmpty()) {
				int batchSize = Math.min(idsToDelete.size(), 500);
				String[] idsInBatch = new String[batchSize];
				for (int i=0; i < batchSize; i++) {
					idsInBatch[i] = idsToDelete.remove(0);
				}
				String[] placeholders = new String[batchSize];
				Arrays.fill(placeholders, "?");
				String deleteWhereClause = "addedId IN (" +
						TextUtils.join(",", placeholders) +
						")";
				db.delete("ItemUploadStatus", deleteWhereClause, idsInBatch);
			}

		}
	}
}
