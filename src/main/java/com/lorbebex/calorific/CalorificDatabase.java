/*
 * Owns the app's SQLite food database as a process-wide singleton built on ReplicatedDatabase. A
 * new file gets every table in onCreate and then its replication indexes. An existing file instead
 * runs onUpgrade, whose cumulative steps bring any older schema to the same shape. Rows written
 * through the replication layer get their bookkeeping columns from fillReplicationColumnValues,
 * which reads the current replication generation on each call. DatabaseUpgradeUtils holds most of
 * the individual migration steps.
 */
package com.lorbebex.calorific;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.ItemUploadStatusTable;
import com.solveren.android.common.replication.ReplicatedDatabase;
import com.solveren.android.common.replication.ReplicationSettings;
import com.solveren.android.common.replication.ReplicationTableMigrator;
import com.solveren.android.common.replication.ReplicationUtils;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.PersonalFoodAssociationsTable;
import com.solveren.android.foodlogging.recipes.favorites.RecipeFavoritesTable;
import com.solveren.android.foodlogging.savedmeals.SavedMealsTable;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.wlc.path.model.FinishDayTable;

import java.io.File;
import java.util.UUID;

public class CalorificDatabase extends ReplicatedDatabase {
	public static final String DATABASE_NAME = "foodDb3";
	/**
	 * Passed to the superclass as the schema version; every step in onUpgrade is keyed to a
	 * version below this one, so raising it needs a matching new block there.
	 */
	private static final int CURRENT_DB_VERSION = 22;
	/**
	 * Shared instance built lazily by getInstance; createNamedDatabase never touches it.
	 */
	private static CalorificDatabase theDatabase;


	private final Context appContext;

	private CalorificDatabase(Context context) {
		this(context, DATABASE_NAME);
	}

	private CalorificDatabase(Context context, String databaseName) {
		super(context, databaseName, null, CURRENT_DB_VERSION);
		this.appContext = context;
	}

	/** Creates a database instance with the given name. */
	protected static CalorificDatabase createNamedDatabase(Context context, String databaseName) {
		// Bypasses the singleton, so the caller owns this instance and its separate file with the
		// full schema.
		return new CalorificDatabase(context, databaseName);
	}

	public void onCreate(SQLiteDatabase db) {
		FoodEntriesTable.createDatabaseTable(db);
		UserProfileTable.createDatabaseTable(db);
		ItemUploadStatusTable.createDatabaseTable(db);
		SettingsTable.createDatabaseTable(db);
		SavedMealsTable.createDatabaseTable(db);
		FinishDayTable.createDatabaseTable(db);
		RecipeFavoritesTable.createDatabaseTable(db);
		PersonalFoodAssociationsTable.createDatabaseTable(db);

		addReplicationIndexes(db);
	}
	
	/**
	 * Each later block tests oldVersion <= N rather than a range, so an old file runs every
	 * following step in order. For example, a file at version 18 adds generationUpdated and
	 * indexes to FinishedDays, then creates RecipeFavorites, then PersonalFoodAssociations, and
	 * finally that table's lookup index.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from 1 creates the user profile table; upgrading from 2 adds the water goal column.
		if (oldVersion == 1) {
			UserProfileTable.createDatabaseTable(db);
		} else if (oldVersion == 2) {
			DatabaseUpgradeUtils.addWaterGoalColumnToUserProfileTable(db);
		}

		if (oldVersion <= 3) {
			DatabaseUpgradeUtils.addTimeslotColumnToFoodEntriesTable(db);
		} 
		
		if (oldVersion <= 5) {
			DatabaseUpgradeUtils.addReplicationToAllTables(db);
		}
		
		// Only versions 6 and 7 need this column on its own, because files at 5 or below take the
		// whole replication migration above.
		if (oldVersion > 5 && oldVersion <= 7) {
			DatabaseUpgradeUtils.addObjectTypeColumnToItemUploadStatusTable(db);
		}
		
		if (oldVersion <= 8) {
			DatabaseUpgradeUtils.addReasonColumnToUserProfilesTable(db);
		}
		
		if (oldVersion <= 9) {
			DatabaseUpgradeUtils.addFoodCategoryCodeColumnToFoodEntriesTable(db);
		}
		
		if (oldVersion <= 10) {
			DatabaseUpgradeUtils.addActivityLevelMultiplierOverrideToUserProfilesTable(db);
		}
		
		if (oldVersion <= 11) {
			SettingsTable.createDatabaseTable(db);
		}
		
		if (oldVersion <= 12) {
			// FinishedDays and RecipeFavorites are created and indexed by the version 17-19 blocks.
			DatabaseUpgradeUtils.addReplicationIndexesToAllTables(db, new String[] {
				"FoodEntries",
				"UserProfile",
				"Settings",
				"ItemUploadStatus",
			});
		}
		
		if (oldVersion <= 13) {
			SavedMealsTable.createDatabaseTable(db);
		}
		
		if (oldVersion <= 14) {
			DatabaseUpgradeUtils.addMatchedSearchTermColumnToFoodEntriesTable(db);
		}
		
		if (oldVersion <= 15) {
			DatabaseUpgradeUtils.addBarcodeRequiredColumnsToFoodEntriesTable(db);
		}
		if (oldVersion <= 16) {
			FoodEntriesTable.addIndexes(db);
		}
		
		if (oldVersion <= 17) {
			FinishDayTable.createDatabaseTable(db);
		}

		if (oldVersion <= 18) {
			new ReplicationTableMigrator(db, "FinishedDays").addGenerationUpdatedColumn();
			FinishDayTable.addTableIndexes(db);
		}

		if (oldVersion <= 19) {
			RecipeFavoritesTable.createDatabaseTable(db);
			new ReplicationTableMigrator(db, "RecipeFavorites").addIndexes();
		}
		if (oldVersion <= 20) {
			// Table creation comes before the lookup index in the same pass, so an upgrade from 20
			// or lower has the table by the time the next block indexes it.
			PersonalFoodAssociationsTable.createDatabaseTable(db);
		}
		if (oldVersion <= 21) {
			PersonalFoodAssociationsTable.addLookupIndex(db);
		}
	}
	

	@Override
	protected Context getApplicationContext() {
		return appContext;
	}

	/**
	 * Covers every table onCreate made, including FinishedDays and RecipeFavorites, which the
	 * upgrade path indexes in its own later blocks instead.
	 */
	private void addReplicationIndexes(SQLiteDatabase db) {
		String[] tablesToIndex = {
			"FoodEntries",
			"UserProfile",
			"Settings",
			"ItemUploadStatus",
			"FinishedDays",
			"RecipeFavorites",
		};
		DatabaseUpgradeUtils.addReplicationIndexesToAllTables(db, tablesToIndex);
	}

	@Override
	public void fillReplicationColumnValues(ContentValues rowValues, UUID uuid, String tableName, boolean isDownloadedFromServer) {
		// Read on each call, so a generation change stored through ReplicationSettings applies to
		// the next row filled.
		int currentGeneration = new ReplicationSettings(appContext).getReplicationGeneration();
		ReplicationUtils.fillReplicationColumnValues(rowValues, currentGeneration, uuid, getReadableDatabase(), tableName, isDownloadedFromServer);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context from the
	 * first call is kept for the life of the process, and later arguments are ignored.
	 */
	public static synchronized CalorificDatabase getInstance(Context appContext) {
		if (theDatabase == null) {
			theDatabase = new CalorificDatabase(appContext);

		}
		return theDatabase;
	}

	public static String getDatabaseAbsolutePath(Context context) {
		// Always resolves the default file name, so a database made by createNamedDatabase is not
		// located by this method.
		File path = context.getDatabasePath(DATABASE_NAME);
		return path.getAbsolutePath();
	}
}
