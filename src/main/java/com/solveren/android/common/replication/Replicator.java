/*
 * Drives both directions of sync for a fixed array of table replicators. An upload advances the
 * local generation and collects each replicator's pending operations into a shared map. It then
 * builds one JSON request with an entry per operation and posts it. When the reply's count
 * matches, each replicator records upload status with the generation from before the advance. A
 * download posts the last server generation as a form field and streams the reply line by line
 * into a fresh ReplicationResponseHandler. generateReplicationOperations must run before
 * getAllReplicationObjects or updateItemUploadStatus reads the map.
 */
package com.solveren.android.common.replication;

import android.content.Context;

import com.solveren.common.api.ApiClient;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Replicator {
	protected final Context context;
	protected final ApiClient apiClient;

	private SingleTableReplicator[] singleTableReplicators;
	private final ReplicationSettings replicationSettings;
	private ReplicationResponseHandler.ReplicationResponseListener responseListener;

	/**
	 * Keyed by replicator instance identity rather than equals, so each array entry gets its own
	 * list. Each generateReplicationOperations call replaces every list.
	 */
	private Map<SingleTableReplicator, List<ReplicationUtils.ReplicationOperation>> allReplicationOperations = new IdentityHashMap<SingleTableReplicator, List<ReplicationUtils.ReplicationOperation>>();
	private String fakeServerUploadReply;




    public Replicator(Context context, ApiClient apiClient, SingleTableReplicator[] tableReplicators, ReplicationSettings replicationSettings,
                      ReplicationResponseHandler.ReplicationResponseListener listener) {
		this.context = context;
		this.apiClient = apiClient;
		this.singleTableReplicators = tableReplicators;
		this.replicationSettings = replicationSettings;
		this.responseListener = listener;
	}



	public void uploadToServer(String accessCode, String url, Map<String, Object> extraAttributes) {

		// The pre-increment generation is the one whose changes are being uploaded, and it is kept
		// to mark items after success. Any row stamped after this point carries the new
		// generation.
		final int previousGeneration = replicationSettings.getReplicationGeneration();
		replicationSettings.incrementReplicationGeneration();

		int numOperations = this.generateReplicationOperations();

		// When nothing is pending, no request is sent and no status is updated, even though the
		// generation has already advanced.
		if (numOperations != 0) {
			final String requestJsonString;
			int numOfReplicationRequestOperations;
			try {
				JSONObject requestJsonObject = this.getAllReplicationObjects(accessCode);

				JSONArray operations = requestJsonObject.getJSONArray("operations");
				// The count checked against the reply is the number of entries built, which can be
				// less than numOperations because inserts or updates with no object are skipped.
				numOfReplicationRequestOperations = operations.length();

				// Extra attributes are added last, so a key such as accessCode or timeZoneId
				// passed here replaces the built value.
				for (Map.Entry<String, Object> o : extraAttributes.entrySet()) {
			    	requestJsonObject.put(o.getKey(), o.getValue());
			    }

				// Do not use pretty printing.
				final int indentSpaces = 0;
                requestJsonString = requestJsonObject.toString(indentSpaces);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			String serverUploadResponse;
			// If set, use the supplied fake response instead of actually uploading to the server.
			if (fakeServerUploadReply != null) {
				serverUploadResponse = fakeServerUploadReply;
			} else {
				serverUploadResponse = apiClient.postJsonRequest(url, requestJsonString);
			}

			// With 3 entries sent, a reply of {"numOperationsReceived":3} marks the items, while a
			// reply of 2 logs the request and marks nothing.
			if ( ReplicationUtils.wasUploadSuccessful(serverUploadResponse, numOfReplicationRequestOperations) ) {
				// Record that we successfully uploaded this generation.
				updateItemUploadStatus(previousGeneration);
			} else {
				// Keep the access code out of the log.
				final String loggedRequest = (accessCode != null && !accessCode.isEmpty())
						? requestJsonString.replace(accessCode, "<redacted>")
						: requestJsonString;
				DebugUtils.debugVLog(3, "ReplicationError", "URL=[" + url + "]");
				DebugUtils.debugVLog(3, "ReplicationError", "Uploaded=[" + loggedRequest + "]");
				DebugUtils.debugVLog(3, "ReplicationError", "Resp.=[" + serverUploadResponse + "]");
			}
		}
	}

	public void downloadFromServer(String accessCode, String url, Map<String, Object> extraAttributes) {

		// A JSON error here is printed, and the request is still sent with whatever fields were
		// already added.
		JSONObject syncRequestJson = new JSONObject();
		try {
			syncRequestJson.put("accessCode", accessCode);
			// Sends the server generation saved by the last download that passed the count check,
			// or 0 if none has.
			syncRequestJson.put("lastDownloadedGeneration", replicationSettings.getLastServerGeneration());
			syncRequestJson.put("isActionsAssignmentsSupported", true);
			appendTimeZoneId(syncRequestJson);

			for (Map.Entry<String, Object> o : extraAttributes.entrySet()) {
		    	syncRequestJson.put(o.getKey(), o.getValue());
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpClient client = this.apiClient.getOkHttpClient();
		// A new handler is made per download, so header values and line counts never carry over
		// between calls.
		ReplicationResponseHandler responseHandler = new ReplicationResponseHandler(replicationSettings, singleTableReplicators, responseListener);

		Request request = new Request.Builder()
				.url(url)
		        .post(new FormEncodingBuilderWrapper()
		        		.add("jsonRequest", syncRequestJson.toString())
		        		.build())
		        .build();

		try {
			Response response = client.newCall(request).execute();
			// Starting at 0 makes the handler treat the first line as the header, and after the
			// loop the counter equals the number of lines read.
			int lineCounter = 0;
			BufferedReader reader = new BufferedReader(response.body().charStream());
			try {
				String line = reader.readLine();
				while (line != null) {
					responseHandler.onLineReceived(lineCounter, line);
					line = reader.readLine();
					lineCounter++;
				}
				responseHandler.onAllLinesReceived(lineCounter);
			} finally {
				reader.close();
			}
		} catch (IOException e) { }
	}

	//------------------------------------------------------------------------------------------------------------
	public void debugSetFakeServerBackendResponses(String fakeServerDownloadReply, String fakeServerUploadReply) {
		this.fakeServerUploadReply = fakeServerUploadReply;
	}

	/**
	 * Sums the size of every replicator's list, counting deletes and any operations later skipped
	 * for lacking an object.
	 */
	public int generateReplicationOperations() {
		int numOfOperations = 0;
		for (SingleTableReplicator singleTable : singleTableReplicators) {
			List<ReplicationUtils.ReplicationOperation> replicationOperations = singleTable.getUuidsToReplicate();

			numOfOperations += replicationOperations.size();
			allReplicationOperations.put(singleTable, replicationOperations);
		}
		return numOfOperations;
	}

	//------------------------------------------------------------------------------------------------------------
	// Format a JSON object representing an operation to sync. Format an insert or update by reading fresh data
	//   from the DB. Format a delete only with the UUID.
	private void getObjectsToSyncToServer(JSONArray resultArray, SingleTableReplicator singleTable,
			List<ReplicationUtils.ReplicationOperation> replicationOperations) throws JSONException {

		for (ReplicationUtils.ReplicationOperation op : replicationOperations) {
			Object replicationObject;
			if (op.operationType == ReplicationUtils.OperationType.DELETE) {
				// Tables marked IReplicatedAsString send a delete as an empty string, and all
				// others send an object holding only the uuid.
				if (singleTable.replicationSource instanceof IReplicatedTable.IReplicatedAsString) {
					replicationObject = "";
				} else {
					JSONObject objectNode = new JSONObject();
					objectNode.put("uuid", op.uuid);
					replicationObject = objectNode;
				}
			} else {
				// insert or update
				replicationObject = singleTable.replicationSource.uuidToReplicationObject(op.uuid);
				if (replicationObject == null) {
					// Skip operations without an associated object.
					continue;
				}
			}
			// Each entry carries the uuid, the operation name and the table payload under its JSON
			// field name. The download handler routes lines by that same field name.
			JSONObject operationObject = new JSONObject();
			operationObject.put("uuid", op.uuid);
			operationObject.put("op", op.operationType);
			operationObject.put(singleTable.getJsonFieldName(), replicationObject);
			resultArray.put(operationObject);
		}
	}

	//------------------------------------------------------------------------------------------------------------
	public JSONObject getAllReplicationObjects(String accessCode) throws JSONException {
		final JSONArray operations = new JSONArray();

		for (SingleTableReplicator singleTable : singleTableReplicators) {
			// Entries follow the order of singleTableReplicators, and within a table the order its
			// replicator returned them.
			List<ReplicationUtils.ReplicationOperation> replicationOperations = allReplicationOperations.get(singleTable);
			getObjectsToSyncToServer(operations, singleTable, replicationOperations);
		}

		JSONObject replicationOperation = new JSONObject();
		replicationOperation.put("operations", operations);
		replicationOperation.put("accessCode", accessCode);
		appendTimeZoneId(replicationOperation);
		return replicationOperation;
	}


	public static void appendTimeZoneId(JSONObject rootNode) throws JSONException {
		TimeZone tz = TimeZone.getDefault();
		rootNode.put("timeZoneId", tz.getID());

	}

	//------------------------------------------------------------------------------------------------------------
	public void updateItemUploadStatus(int previousGeneration) {
		// Passes each replicator the same list it returned, including operations skipped while
		// building the request, and stamps them with the generation that was uploaded.
		for (SingleTableReplicator singleTable : singleTableReplicators) {
			List<ReplicationUtils.ReplicationOperation> replicationOperations = allReplicationOperations.get(singleTable);
			singleTable.updateAllItemUploadStatus(replicationOperations, previousGeneration);
		}
	}


}
