/*
 * Works out which rows of one replicated table must be uploaded, and applies operations received
 * as JSON to that table. getUuidsToReplicate compares each row's updated generation with its
 * ItemUploadStatus entry. It turns each result row into an INSERT, UPDATE or DELETE operation.
 * Incoming operations are buffered by batchExecuteOperationsFromJson and applied in one
 * transaction by executeOperationsFromJson. That method then writes the matching ItemUploadStatus
 * entries so the applied items are not picked up as local changes. Callers must finish a stream of
 * incoming operations with executeRemainingBatchedOperations, or up to 99 buffered operations are
 * never applied.
 */
package com.solveren.android.common.replication;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solveren.android.common.replication.IReplicatedTable.IReplicatedAsString;
import com.solveren.android.common.replication.ReplicationUtils.OperationType;
import com.solveren.android.common.replication.ReplicationUtils.ReplicationOperation;
import com.solveren.common.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for the replication of a single IReplicatedTable. Handles:
 * 1. Querying the operations to replicate according to entries in ItemUploadStatus
 * 2. Executing replicated operations received as JSON, in batches
 * 3. Updating ItemUploadStatus for the executed operations
 */
public class SingleTableReplicator {

	/**
	 * The first branch returns rows of the table that were never uploaded or whose uploaded
	 * generation lags the updated one, for example updated 5 and uploaded 3. The second branch
	 * returns status entries whose table row no longer exists. The single bind argument fills the
	 * objectType filter in the second branch.
	 */
	private static final String GET_REPLICATION_OPERATIONS_QUERY = 
		"SELECT %1$s.uuid, generationUpdated, generationUploaded " +
		"FROM %1$s " +
		"LEFT JOIN ItemUploadStatus ius ON %1$s.uuid = ius.uuid " +
		"WHERE generationUploaded < generationUpdated " +
		"OR generationUploaded IS NULL " +
		"UNION ALL " +
		"SELECT ius.uuid, generationUpdated, generationUploaded " +
		"FROM ItemUploadStatus ius " +
		"LEFT JOIN %1$s ON %1$s.uuid = ius.uuid " +
		"WHERE generationUpdated IS NULL " +
		"AND objectType = ?";
	
	/**
	 * Number of buffered JSON operations that triggers a flush in batchExecuteOperationsFromJson.
	 */
	private static final int CACHE_SIZE = 100;
	
	/**
	 * Incoming operations not yet applied; cleared after each flush.
	 */
	LinkedList<JSONObject> cachedOperations = new LinkedList<JSONObject>();
	
	/**
	 * Written as the objectType of new ItemUploadStatus rows and bound into the replication query.
	 */
	int objectTypeId;
	private SQLiteOpenHelper dbHelper;
	IReplicatedTable replicationSource;
	
	public SingleTableReplicator(int objectTypeId, IReplicatedTable replicationSource, SQLiteOpenHelper dbHelper) {
		this.objectTypeId = objectTypeId;
		this.dbHelper = dbHelper;
		
		this.replicationSource = replicationSource;
		
	}
	
	public String getTableName() {
		return replicationSource.getTableName();
	}
	
	private static ReplicationOperation operationFromRow(Cursor cursor) {
		// No local row means the item was deleted; never uploaded means it is new
		OperationType operationType = OperationType.UPDATE;
		// Column 1 is generationUpdated and column 2 is generationUploaded, matching the SELECT
		// order; column 0 holds the uuid as a blob.
		if (cursor.isNull(1)) {
			operationType = OperationType.DELETE;
		} else if (cursor.isNull(2)) {
			operationType = OperationType.INSERT;
		}
		
		UUID uuid = UuidUtils.uuidFromBytes(cursor.getBlob(0));
		
		return new ReplicationOperation(uuid, operationType);
	}
	
	public List<ReplicationOperation> getUuidsToReplicate() {
		List<ReplicationOperation> result = new ArrayList<ReplicationOperation>();
		
		// The table name is placed into every %1$s position of the query.
		String sqlQuery = String.format(GET_REPLICATION_OPERATIONS_QUERY, replicationSource.getTableName());
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(sqlQuery, new String[] { Integer.toString(objectTypeId) } );
		while (cursor.moveToNext()) {
			ReplicationOperation replicationOperation = operationFromRow(cursor);
			
			result.add(replicationOperation);
		}
		cursor.close();

		return result;
	}
	
	public void updateAllItemUploadStatus(List<ReplicationOperation> replicatedUuids, int generationUploaded) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.beginTransaction();
		// The deletes, inserts and updates of status rows are committed together.
		updateItemUploadStatus(generationUploaded, replicatedUuids);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	private void updateItemUploadStatus(int generationUploaded, List<ReplicationOperation> ops) {
		// An empty list writes nothing.
		if (!ops.isEmpty()) {
			List<UUID> toDelete = new ArrayList<UUID>();
			List<UUID> toInsertOrUpdate = new ArrayList<UUID>();
			
			for (ReplicationOperation op : ops) {
				switch (op.operationType) {
					case UPDATE:
					case INSERT: 
						toInsertOrUpdate.add(op.uuid);
						break;
					case DELETE:
						toDelete.add(op.uuid);
						break;
				}
			}
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Operations applied as deletions drop their status entry.
			ItemUploadStatusTable.deleteByUuids(db, toDelete);
			
			Set<UUID> existing = ItemUploadStatusTable.getExistingUuids(db, toInsertOrUpdate);
			Iterator<UUID> insertOrUpdateIterator = toInsertOrUpdate.iterator();
			while (insertOrUpdateIterator.hasNext()) {
				UUID uuid = insertOrUpdateIterator.next();
				// UUIDs without a status entry get one inserted and are removed from the list.
				// Only UUIDs that already had an entry reach updateStatus. For example, with A
				// (INSERT, entry exists) and B (UPDATE, no entry), B is inserted and A is updated.
				if (!existing.contains(uuid)) {
					insertOrUpdateIterator.remove();
					ItemUploadStatusTable.insertStatus(db, uuid, generationUploaded, objectTypeId);
				}
			}
			
			ItemUploadStatusTable.updateStatus(db, toInsertOrUpdate, generationUploaded);
			
			
		}
	}
	

	public String getJsonFieldName() {
		return replicationSource.getReplicationRequestObjectName();
	}

	public void batchExecuteOperationsFromJson(JSONObject op, int currentClientGeneration) {
		// Flushes once 100 operations are buffered; the 100th call applies all of them at once.
		cachedOperations.add(op);
		if (cachedOperations.size() >= CACHE_SIZE) {
			executeOperationsFromJson(cachedOperations, currentClientGeneration);
			cachedOperations.clear();
		}
	}

	public void executeRemainingBatchedOperations(int currentClientGeneration) {
		if (cachedOperations.size() > 0) {
			executeOperationsFromJson(cachedOperations, currentClientGeneration);
			cachedOperations.clear();
		}
	}

	/**
	 * Applies every operation, then records the applied ones in ItemUploadStatus, all inside one
	 * transaction.
	 */
	public void executeOperationsFromJson(List<JSONObject> ops, int currentClientGeneration) {
		dbHelper.getReadableDatabase().beginTransaction();
		try {
		
		List<ReplicationOperation> executedOperations = new ArrayList<ReplicationOperation>();
		for (JSONObject op : ops) {
			ReplicationOperation repOp = getReplicationOperationFromJson(op);
			if (repOp != null) {
				if (repOp.operationType == OperationType.DELETE) {
					executeSimpleDelete(repOp);
				} else {
					try {
						// Tables implementing IReplicatedAsString receive the payload as a string;
						// the others receive a nested JSONObject under the request object name.
						Object payload = replicationSource instanceof IReplicatedAsString ?
								op.getString(replicationSource.getReplicationRequestObjectName()) :
								op.getJSONObject(replicationSource.getReplicationRequestObjectName());
						
						replicationSource.executeInsertUpdateFromReplicatedObject(payload, repOp.uuid);
					} catch (JSONException e) {
						e.printStackTrace();
						// An operation whose payload cannot be read is skipped and gets no status
						// update.
						continue;
					}
				}
				
				executedOperations.add(repOp);
			}
		}
		// Applied items are stamped one generation back, so with currentClientGeneration 8 their
		// generationUploaded becomes 7.
		int previousClientGeneration = currentClientGeneration - 1;
		updateAllItemUploadStatus(executedOperations, previousClientGeneration);
		
		dbHelper.getReadableDatabase().setTransactionSuccessful();
		} finally {
			// If anything throws before setTransactionSuccessful, the transaction ends without
			// being marked successful.
			dbHelper.getReadableDatabase().endTransaction();
		}
	}

	private void executeSimpleDelete(ReplicationOperation repOp) {
		byte[] uuidBytes = UuidUtils.encodeToByteArray(repOp.uuid);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The uuid is matched in the same byte encoding that operationFromRow decodes.
		String deleteFromTable = String.format("DELETE FROM %1$s WHERE uuid = ?", replicationSource.getTableName());
		db.execSQL(deleteFromTable, new Object[] {uuidBytes});
	}

	private ReplicationOperation getReplicationOperationFromJson(JSONObject op) {
		OperationType opType;
		UUID uuid;
		try {
			// An "op" value that names no OperationType constant makes valueOf throw
			// IllegalArgumentException.
			opType = OperationType.valueOf(op.getString("op"));
			
			if (replicationSource instanceof IReplicatedAsString) {
				// String-replicated tables carry the uuid at the top level of the operation; other
				// tables carry it inside the nested payload object.
				uuid = UUID.fromString(op.getString("uuid"));				
			} else {
				uuid = UUID.fromString(op.getJSONObject(replicationSource.getReplicationRequestObjectName()).getString("uuid"));
			}
		} catch (JSONException e) {
			// A missing field fails the whole batch rather than skipping one operation.
			throw new RuntimeException(e);
		}
		
		return new ReplicationOperation(uuid, opType);
	}
}
