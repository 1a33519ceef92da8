/*
 * Consumes a download reply one line at a time. The first line is a JSON header with the expected
 * operation count and the server generation. Each later line is one JSON operation, routed to the
 * first table replicator whose JSON field name it contains, batched with the current local
 * generation and counted per table. At the end, every replicator's pending batch is flushed. The
 * server generation is saved only if the header parsed and the counted lines match its count. The
 * listener then gets the counts.
 */
package com.solveren.android.common.replication;

import com.lorbebex.common.android.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplicationResponseHandler {
    /**
     * Stored in lastDownloadedGeneration when the header cannot be parsed, and it stops the server
     * generation from being saved.
     */
    public static final int DOWNLOAD_REPLY_ERROR = -1;

    public interface ReplicationResponseListener {
        public void onAllReplicationLinesProcessed(Map<String, Integer> perTableLineCounts);
    }


    private final ReplicationSettings replicationSettings;
    private final SingleTableReplicator[] singleTableReplicators;
    /**
     * This field and lastDownloadedGeneration are set only from the header, so both stay 0 if no
     * header line arrives.
     */
    private int numberOfOperations;
    private int lastDownloadedGeneration;
    /**
     * Keyed by table name, with an entry only for tables that received at least one routed line.
     */
    private HashMap<String, Integer> perTableLineCounts;
    private ReplicationResponseListener responseListener;




    public ReplicationResponseHandler(ReplicationSettings replicationSettings, SingleTableReplicator[] singleTableReplicators,
                                      ReplicationResponseListener responseListener) {
        this.replicationSettings = replicationSettings;
        this.singleTableReplicators = singleTableReplicators;
        this.perTableLineCounts = new HashMap<String, Integer>();
        this.responseListener = responseListener;
    }



    public void onLineReceived(int lineNumber, String line) {
        // Lines must be numbered from 0 so the header is the first one, and any other number is
        // handled as an operation.
        if (lineNumber == 0) {
            this.processHeader(line);
        } else {
            this.processLine(line);
        }
    }




    public void onAllLinesReceived(int numOfLinesReceived) {
        //batch execute remaining inserts
        for (SingleTableReplicator tableReplicator : singleTableReplicators) {
            // Flushes operations still queued in each replicator, so the last partial batch is
            // written before counting.
            tableReplicator.executeRemainingBatchedOperations(replicationSettings.getReplicationGeneration());
        }

        int processedOperations = 0;
        for (int count : perTableLineCounts.values()) {
            processedOperations += count;
        }
        ///Save the last SERVER generation only if the operations parsed matches the operation sent by the server
        if (numberOfOperations == processedOperations  && lastDownloadedGeneration != DOWNLOAD_REPLY_ERROR) {
            replicationSettings.setLastServerGeneration(lastDownloadedGeneration);
        }
        responseListener.onAllReplicationLinesProcessed(perTableLineCounts);
    }




    private void processHeader(String jsonLine) {
        try {
            JSONObject receivedHeader = new JSONObject(jsonLine);
            numberOfOperations = receivedHeader.getInt("numberOfOperations");
            lastDownloadedGeneration = receivedHeader.getInt("lastDownloadedGeneration");
        } catch (JSONException e) {
            e.printStackTrace();
            // numberOfOperations may already hold a value if only the lastDownloadedGeneration key
            // failed.
            lastDownloadedGeneration = DOWNLOAD_REPLY_ERROR;
        }
    }




    private void processLine(String jsonLine) {
        JSONObject op;
        try {
            op = new JSONObject(jsonLine);
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable line is dropped and never counted, which makes the count check in
            // onAllLinesReceived fail.
            return;
        }

        SingleTableReplicator tableReplicator = findMatchingReplicator(op);
        if (tableReplicator != null) {
            tableReplicator.batchExecuteOperationsFromJson(op, replicationSettings.getReplicationGeneration());
            // A line is counted only after a replicator takes it, so lines with no matching
            // replicator also leave the total short.
            updatePerTableLineCount(tableReplicator);
        }
    }



    private void updatePerTableLineCount(SingleTableReplicator tableReplicator) {
        String tableName = tableReplicator.getTableName();
        if (!perTableLineCounts.containsKey(tableName)) {
            perTableLineCounts.put(tableName, 0);
        }
        perTableLineCounts.put(tableName, perTableLineCounts.get(tableName) + 1);
    }



    /**
     * Order of singleTableReplicators decides routing, so an op holding fields for two tables goes
     * to the first of them in the array.
     */
    private SingleTableReplicator findMatchingReplicator(JSONObject op)  {
        for (SingleTableReplicator replicator : this.singleTableReplicators) {
            if (op.has(replicator.getJsonFieldName())) {
                return replicator;
            }
        }
        DebugUtils.assertError();
        return null;
    }
}
