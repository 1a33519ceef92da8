// Stand-in for Google Fit's DataPoint (Play services stand-in): a timestamped set of field values from
// one data source.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final DataSource originalDataSource;
    private final Value[] values;
    private long timestampNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        this.originalDataSource = null;
        this.values = new Value[dataSource.getDataType().getFields().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new Value();
        }
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        timestampNanos = timeUnit.toNanos(timestamp);
        return this;
    }

    public DataPoint setFloatValues(float... floatValues) {
        if (floatValues.length != values.length) {
            throw new IllegalArgumentException("Expected " + values.length + " values, got " + floatValues.length);
        }
        for (int i = 0; i < floatValues.length; i++) {
            values[i].setFloat(floatValues[i]);
        }
        return this;
    }

    public Value getValue(Field field) {
        int index = dataSource.getDataType().getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + dataSource.getDataType().getName());
        }
        return values[index];
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /** The source that first recorded the point; null when it is the point's own data source. */
    public DataSource getOriginalDataSource() {
        return originalDataSource;
    }
}
