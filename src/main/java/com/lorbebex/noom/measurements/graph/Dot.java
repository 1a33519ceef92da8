/*
 * Holds one plotted graph dot: its screen position, the measurement it stands for, and the two
 * label strings shown when it is touched.
 */
package com.lorbebex.noom.measurements.graph;

import android.graphics.Point;

public class Dot {
    // position coordinates.
    public final Point position;

    // Text to show when dot is touched.
    private final String measurementText;
    private final String dateText;

    // The actual measurement point for the dot.
    private final MeasurementPoint measurementPoint;

    /**
     * Package-private, so only code in this graph package creates dots.
     */
    Dot(int x, int y, MeasurementPoint measurementPoint, String measurementText, String dateText) {
        this.measurementPoint = measurementPoint;
        this.position = new Point(x, y);
        this.measurementText = measurementText;
        this.dateText = dateText;
    }

    public int getX() {
        return position.x;
    }

    public int getY() {
        return position.y;
    }

    /**
     * Read from the measurement point on each call, so it reports that point's current
     * metricValue.
     */
    public float getValue() {
        return measurementPoint.metricValue;
    }

    public String getDate() {
        return dateText;
    }

    public String getMeasurementText() {
        return measurementText;
    }

    public MeasurementPoint getMeasurementPoint() {
        return measurementPoint;
    }
}
