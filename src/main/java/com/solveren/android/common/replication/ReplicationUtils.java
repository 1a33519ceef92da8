/*
 * Shared replication helpers. One fills in a row's uuid, id and generationUpdated before it is
 * written. Others define the operation record used for uploads, log operations for debugging, and
 * check that an upload reply's count matches what was sent.
 */
package com.solveren.android.common.replication;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solveren.common.utils.UuidUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplicationUtils {


	//------------------------------------------------------------------------------------------------------------
	public static void fillReplicationColumnValues(ContentValues values, int generation, UUID currentUuid, SQLiteDatabase db, String tableName, boolean isDownloadedFromServer) {
		// A null uuid is treated as a new row and gets a random uuid. For a given uuid, the table
		// is searched and, if a row is found, its id is copied into values.
		if (currentUuid == null) {
			currentUuid = UUID.randomUUID();
			DebugUtils.debugVLog(3, "fillReplicationColumn", "randomUUID()");
		} else {
			final Cursor cursor = db.rawQuery("SELECT id FROM " + tableName + " WHERE uuid = " + UuidUtils.encodeToSqliteString(currentUuid), null);
			if (cursor.moveToNext()) {
				values.put("id", cursor.getInt(0));
			}
			cursor.close();
		}

		values.put("uuid", UuidUtils.encodeToByteArray(currentUuid));

		int generationUpdated;
		// Downloaded rows get the generation minus one, so with a current generation of 7 they are
		// stamped 6, while local edits are stamped 7.
		if (isDownloadedFromServer) {
			generationUpdated = generation-1;
		} else {
			generationUpdated = generation;
		}
		values.put("generationUpdated", generationUpdated);
	}




	public static enum OperationType {INSERT, DELETE, UPDATE ;}
	public static class ReplicationOperation {
		public UUID uuid;
		public OperationType operationType;

		public ReplicationOperation(UUID p_uuid, OperationType p_operation) {
			uuid = p_uuid;
			operationType = p_operation;
		}
	}
	public static void debugLogAllOperations(List<ReplicationOperation> replicatedUuids) {
		Log.i("Replicator", "Log starts");
		for (ReplicationOperation op : replicatedUuids) {
			Log.i("Replicator", op.operationType.toString() + " " + UuidUtils.encodeToHexString(op.uuid));
		}
		Log.i("Replicator", "Log ends");
	}



	/**
	 * Returns true only when the reply parses and its numOperationsReceived equals the count sent.
	 * A null reply, bad JSON, a missing key or a mismatch each return false.
	 */
	public static boolean wasUploadSuccessful(String serverValueStr, int numOfOperationsUploaded) {
		boolean success = false;
		if(serverValueStr != null) {
			try {
				JSONObject serverReply = new JSONObject(serverValueStr);
				int serverReceivedOperations = serverReply.getInt("numOperationsReceived");

				if (serverReceivedOperations == numOfOperationsUploaded) {
					success = true;
				}
			} catch (JSONException e) { }
		}
		return success;
	}

}
