/*
 * Snapshot of one Google Fit data point carrying a float value, which keeps its source name, app
 * package and timestamp. Equality and hashing use only the package name and the nanosecond
 * timestamp, so two readings from the same package at the same instant count as equal whatever
 * their values.
 */
package com.solveren.common.android.google.fit;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.solveren.common.utils.StringUtils;

public class GoogleFitFloatDataPoint
{
    public final String sourceName;
    public final String packageName;
    public final float value;
    public final long timestampNanos;
    public final long timestampMillis;
    private final int hashCode;

    public GoogleFitFloatDataPoint(DataPoint dataPoint, float value)
    {
        DataSource ds = dataPoint.getOriginalDataSource();
		if (ds == null)
		{
			ds = dataPoint.getDataSource();
		}
        sourceName = ds.getName();
        packageName = ds.getAppPackageName();
        this.value = value;
        timestampNanos = dataPoint.getTimestampNanos();
        // For example, 2,500,000,000 ns gives 2500 ms, and timestampSecs() then gives 2.
        timestampMillis = timestampNanos / 1000000;
        // Computed once here, because every field it reads is final.
        hashCode = calculateHashCode(packageName, timestampNanos);
    }

    protected int calculateHashCode(String packageName, long timestampNanos)
    {
        return 31 * packageName.hashCode() + (int)(timestampNanos ^ (timestampNanos >>> 32));
    }

    public long timestampSecs()
    {
        return timestampMillis / 1000;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing classes means a GoogleFitWeight never equals a base-class instance with the
        // same package and timestamp.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GoogleFitFloatDataPoint gfdp = (GoogleFitFloatDataPoint)o;

        return timestampNanos == gfdp.timestampNanos && packageName.equals(gfdp.packageName);
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public String toString()
    {
        return String.format(StringUtils.SERVER_LOCALE, "%1$s %2$.2f %3$d %4$s", sourceName, value, timestampNanos, packageName);
    }
}
