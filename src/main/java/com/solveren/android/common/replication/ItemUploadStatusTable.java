/*
 * Static helpers over one SQLite table that records, per object uuid, the replication generation
 * last uploaded and an object-type code. Each method takes an open SQLiteDatabase from the caller
 * and opens no transaction of its own. Callers create the table, insert a row per uuid, ask which
 * of a list of uuids already have rows, set a new generation on rows after an upload, or delete
 * rows by uuid. Uuids are stored as blobs from UuidUtils.encodeToByteArray, so every lookup must
 * encode uuids the same way to match.
 */
package com.solveren.android.common.replication;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ItemUploadStatusTable {


	public static final String TABLE_NAME = "ItemUploadStatus";


	//------------------------------------------------------------------------------------------------------------
	public static void createDatabaseTable(SQLiteDatabase db) {
		// The uuid column has no UNIQUE constraint, so if a uuid is inserted twice, later updates
		// and deletes by uuid touch every matching row.
		final String createTableSQL =
				("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
				+ "addedId INTEGER PRIMARY KEY ASC AUTOINCREMENT,"

				// These columns keep track of table syncing.
				+ "uuid BLOB, "
				+ "generationUploaded INTEGER, "
				+ "objectType INTEGER"

				+") ");

		db.execSQL(createTableSQL);
	}

	//------------------------------------------------------------------------------------------------------------
	public static void clearTable(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + ItemUploadStatusTable.TABLE_NAME);
	}

	//------------------------------------------------------------------------------------------------------------
	public static void deleteByUuids(SQLiteDatabase db, List<UUID> uuids) {
		// An empty list returns before any statement is built or run.
		if (uuids.isEmpty()) {
			return;
		}

		// The uuids are split by CollectionUtils.listToBatches with a size of 100, and each batch
		// gets its own DELETE with one bound blob per placeholder.
		for (List<UUID> uuidBatch : CollectionUtils.listToBatches(uuids, 100)) {
			Object[] uuidBlobs = new Object[uuidBatch.size()];
			for (int i = 0; i < uuidBlobs.length; ++i) {
				uuidBlobs[i] = UuidUtils.encodeToByteArray(uuidBatch.get(i));
			}
			// Builds "?,?,?" with one mark per blob, so the placeholder count always equals the
			// length of the bound array.
			final String placeholdersStr = TextUtils.join(",", Collections.nCopies(uuidBlobs.length, "?"));
			final String deleteSql = 
				  "DELETE \n"
				+ "  FROM " + TABLE_NAME + " \n"
				+ " WHERE uuid IN (" + placeholdersStr + ")";
			db.execSQL(deleteSql, uuidBlobs);
		}
	}

	//------------------------------------------------------------------------------------------------------------
	public static Set<UUID> getExistingUuids(SQLiteDatabase db, List<UUID> uuids) {
		Set<UUID> foundUuids;

    	// An empty list returns Collections.emptySet() without querying, and that set is
    	// immutable, so callers must not add to the result.
    	if (uuids.isEmpty()) {
			foundUuids = Collections.emptySet();
		} else {
			final StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT uuid \n");
			sqlBuilder.append("  FROM ").append(TABLE_NAME).append("\n");
			sqlBuilder.append(" WHERE uuid IN (");

			// The first value gets a newline and each later one a comma and newline, so two uuids
			// give "IN (\n a,\n b\n)".
			String prefix = "\n";
			for (UUID uuid : uuids) {
				// Values here are written into the SQL text as encoded literals instead of being
				// bound, and the list is not batched, so the statement grows with the input.
				sqlBuilder.append(prefix).append(UuidUtils.encodeToSqliteString(uuid));
				prefix = ",\n";
			}
			sqlBuilder.append("\n)");

			final Cursor existingRecords = db.rawQuery(sqlBuilder.toString(), null);

			foundUuids = new HashSet<UUID>();
			// The finally block closes the cursor even if decoding a row throws.
			try {
			while (existingRecords.moveToNext()) {
				// Each blob is decoded back to a UUID, and uuids returned by more than one row
				// collapse into one set entry.
				final byte[] uuidBytes = existingRecords.getBlob(0);
				final UUID existing = UuidUtils.uuidFromBytes(uuidBytes);
				foundUuids.add(existing);
			}
			} finally {
				existingRecords.close();
			}
		}

		return foundUuids;
	}

	//------------------------------------------------------------------------------------------------------------
	public static void insertStatus(SQLiteDatabase db, UUID uuid, int generation, int objectType) {
		// Adds a new row on every call without checking whether the uuid already has one.
		final String insertSql =
			  "INSERT INTO " + ItemUploadStatusTable.TABLE_NAME + " \n"
			+ "       (uuid, generationUploaded, objectType) \n"
			+ "VALUES (?, ?, ?)";
		final Object[] insertArgs =
				{ UuidUtils.encodeToByteArray(uuid), generation, objectType };

		db.execSQL(insertSql, insertArgs);
	}

	//------------------------------------------------------------------------------------------------------------
	public static void updateStatus(SQLiteDatabase db, List<UUID> uuids, int generation) {

		if (uuids.isEmpty()) {
			return;  // No need to run a query.
		}

		// Copies the input so the loop can consume it with remove(0) without changing the caller's
		// list.
		final List<UUID> uuidList = new ArrayList<UUID>(uuids);

		// Update in batches to keep the number of bound query args per statement bounded.
		final int maxUuidsPerQuery = 500;
		// Each pass takes up to 500 uuids off the front, so 1200 uuids run three UPDATEs with 500,
		// 500 and 200 uuid placeholders.
		while (!uuidList.isEmpty()) {
			int batchSize = Math.min(uuidList.size(), maxUuidsPerQuery);
			Object[] args = new Object[1 + batchSize];
			// The generation is bound first because the SET placeholder comes before the IN
			// placeholders in the SQL text.
			args[0] = generation;
			for (int i = 0; i < batchSize; ++i) {
				UUID uuid = uuidList.remove(0);
				args[1 + i] = UuidUtils.encodeToByteArray(uuid);
			}

			final String placeholdersStr = TextUtils.join(",", Collections.nCopies(batchSize, "?"));
			final String updateSql =
				  "UPDATE " + TABLE_NAME + "\n"
				+ "   SET generationUploaded = ? \n"
				+ " WHERE uuid IN (" + placeholdersStr + ")";
			db.execSQL(updateSql, args);
		}
	}


}
