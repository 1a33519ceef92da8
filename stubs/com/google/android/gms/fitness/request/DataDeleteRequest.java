// Stand-in for Google Fit's DataDeleteRequest (Play services stand-in): the sources, types and time
// interval whose data is to be deleted.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {

    public static final class Builder {
        private final List<DataSource> dataSources = new ArrayList<DataSource>();
        private final List<DataType> dataTypes = new ArrayList<DataType>();
        private long startTimeMillis;
        private long endTimeMillis;

        public Builder addDataSource(DataSource dataSource) {
            dataSources.add(dataSource);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit timeUnit) {
            startTimeMillis = timeUnit.toMillis(start);
            endTimeMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * Only the interval is checked here, while Google Fit's builder also rejects a request
         * that marks nothing for deletion.
         */
        public DataDeleteRequest build() {
            if (endTimeMillis <= startTimeMillis) {
                throw new IllegalStateException("Invalid time interval");
            }
            return new DataDeleteRequest(this);
        }
    }

    private final List<DataSource> dataSources;
    private final List<DataType> dataTypes;
    private final long startTimeMillis;
    private final long endTimeMillis;

    private DataDeleteRequest(Builder builder) {
        dataSources = builder.dataSources;
        dataTypes = builder.dataTypes;
        startTimeMillis = builder.startTimeMillis;
        endTimeMillis = builder.endTimeMillis;
    }
}
