// Stand-in for the Samsung Health data SDK's HealthDataResolver (a device SDK, absent here): requests
// are real values; running one needs a connected store, which this device never has.
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class HealthDataResolver {

    public static class Filter {
        private final String property;
        private final Object value;

        private Filter(String property, Object value) {
            this.property = property;
            this.value = value;
        }

        public static Filter eq(String property, String value) {
            return new Filter(property, value);
        }
    }

    public static class ReadRequest {
        public static class Builder {
            private String dataType;
            private long timeAfter;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public Builder setTimeAfter(long timeAfter) {
                this.timeAfter = timeAfter;
                return this;
            }

            public ReadRequest build() {
                return new ReadRequest(dataType, timeAfter);
            }
        }

        private final String dataType;
        private final long timeAfter;

        private ReadRequest(String dataType, long timeAfter) {
            this.dataType = dataType;
            this.timeAfter = timeAfter;
        }
    }

    public static class InsertRequest {
        public static class Builder {
            private String dataType;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public InsertRequest build() {
                return new InsertRequest(dataType);
            }
        }

        private final String dataType;
        private final List<HealthData> data = new ArrayList<HealthData>();

        private InsertRequest(String dataType) {
            this.dataType = dataType;
        }

        public void addHealthData(HealthData healthData) {
            data.add(healthData);
        }
    }

    public static class DeleteRequest {
        public static class Builder {
            private String dataType;
            private Filter filter;

            public Builder setDataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public Builder setFilter(Filter filter) {
                this.filter = filter;
                return this;
            }

            public DeleteRequest build() {
                return new DeleteRequest(dataType, filter);
            }
        }

        private final String dataType;
        private final Filter filter;

        private DeleteRequest(String dataType, Filter filter) {
            this.dataType = dataType;
            this.filter = filter;
        }
    }

    public static class ReadResult extends HealthResultHolder.BaseResult {
        private final Cursor cursor;

        ReadResult(int status, Cursor cursor) {
            super(status);
            this.cursor = cursor;
        }

        public Cursor getResultCursor() {
            return cursor;
        }
    }

    private final HealthDataStore store;

    /**
     * The handler is ignored in this stub, while in the Samsung Health SDK it is the handler on
     * which result listeners are called back.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler) {
        this.store = store;
    }

    /**
     * Each of read, insert and delete throws IllegalStateException from checkConnected before
     * reaching its null return, so this stub never hands out a result holder, whereas the SDK
     * gives back a pending HealthResultHolder when the store is connected.
     */
    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        HealthDataStore.checkConnected(store);
        return null;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request) {
        HealthDataStore.checkConnected(store);
        return null;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> delete(DeleteRequest request) {
        HealthDataStore.checkConnected(store);
        return null;
    }
}
