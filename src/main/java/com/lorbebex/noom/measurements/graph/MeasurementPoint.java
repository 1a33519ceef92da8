package com.lorbebex.noom.measurements.graph;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Represents a measurement data point.
 *
 * The measurement point is a point at which the metric value was measured and recorded at some specific time. The
 * number of measurements taken by the user on any given day is unknown and may be one or more. At the measurement
 * points level, however, the differentiation between the same and different days is still unknown, so this detail is
 * not (and should not be) included in this pojo.
 */
public class MeasurementPoint implements Parcelable {

    /**
     * The value of the measurement, given in one of the metric units (kilograms/kilo calories).
     * Note that the actual value of the measurement may be for in other units such as pounds, or kilo jules.
     */
    public final float metricValue;

    /**
     * The time in milliseconds that the measurement was recorded.
     */
    public final long time;

    /**
     * An ID for this measurement point.
     *
     * If given - measurement points will be compared by this id instead of comparing the value and time. This is done
     * for situations where the measurement value and time are equal to other points, based on which we don't want the
     * point to be considered equal to other points because that would wreck havoc in some places. For example, when
     * removing the points from {@link GraphData} when the user deletes a measurement that was recorded at the same time
     * and has the same value as another measurement.
     */
    private UUID uuid;

    /**
     * Without a uuid, equality falls back to value and time.
     */
    public MeasurementPoint(float metricValue, long time) {
        this(metricValue, time, null);
    }

    public MeasurementPoint(float metricValue, long time, UUID uuid) {
        this.metricValue = metricValue;
        this.time = time;
        this.uuid = uuid;
    }

    /**
     * Reads fields in the order writeToParcel writes them (float, then long). The uuid is not
     * parceled, so it comes back null.
     */
    public MeasurementPoint(Parcel in) {
        this(in.readFloat(), in.readLong(), null);
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * The uuids decide only when both points have one. Otherwise points with equal time and value
     * are equal. With float ==, NaN values never match and 0.0 equals -0.0.
     */
    @Override
    public boolean equals(Object other) {
        boolean equals = true;
        if (other != this) {
            // Requires the exact same class, so a subclass instance never equals a
            // MeasurementPoint.
            if (other == null || other.getClass() != this.getClass()) {
                equals = false;
            } else { // same class, go on
                MeasurementPoint otherPoint = (MeasurementPoint) other;
                if (uuid != null && otherPoint.getUuid() != null) {
                    equals = otherPoint.getUuid().equals(uuid);
                } else {
                    equals = time == otherPoint.time && metricValue == otherPoint.metricValue;
                }
            }
        }

        return equals;
    }

    /**
     * Points with a shared uuid may differ in time and value, and either may equal a point without
     * a uuid, so equal points can have any time and value. A constant hash keeps this consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeFloat(metricValue);
        dest.writeLong(time);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new MeasurementPoint(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new MeasurementPoint[size];

        }
    };
}
