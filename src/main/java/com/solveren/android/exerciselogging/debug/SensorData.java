/*
 * Mutable sample holding a millisecond time and three float axis values. set fills it from a
 * sensor value array and copyFrom fills it from another sample, so holders can be reused without
 * allocation.
 */
package com.solveren.android.exerciselogging.debug;

public class SensorData {


    public SensorData() {

    }

    public SensorData(long theTime, float theX, float theY, float theZ) {
        t = theTime;
        x = theX;
        y = theY;
        z = theZ;
    }

    /**
     * Reads only entries 0 to 2 of values; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void set(long t, float[] values) {
        this.t = t;
        this.x = values[0];
        this.y = values[1];
        this.z = values[2];
    }

    public void copyFrom(SensorData inSensorData) {
        this.t = inSensorData.t;
        this.x = inSensorData.x;
        this.y = inSensorData.y;
        this.z = inSensorData.z;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getZ() {
        return z;
    }

    public final long getT() {
        return t;
    }

    private long t = 0;

    private float x = 0;

    private float y = 0;

    private float z = 0;
}
