// Stand-in for Google Fit's History API (Play services stand-in). Fit's history lives in Play services,
// which are absent: a client never connects, so every call answers API_NOT_CONNECTED.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.Collections;

public final class HistoryApi {
    HistoryApi() {
    }

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        return new PendingResult<DataReadResult>(
                new DataReadResult(Collections.<DataSet>emptyList(), notConnected(client)));
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        return new PendingResult<Status>(notConnected(client));
    }

    public PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
        return new PendingResult<Status>(notConnected(client));
    }

    private static Status notConnected(GoogleApiClient client) {
        return new Status(Status.API_NOT_CONNECTED);
    }
}
