/*
 * Holds a list of graph points with one x type and one y type for the whole series, and keeps
 * running statistics on the y values as points are added. Every point is stored, but only y values
 * that pass isValidFloat count toward the count, min, max, average and standard deviation.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import java.util.ArrayList;

// Simple data object for everything graph
public class GraphData {
    public static class DataPoint {
        public long xValue;
        public float yValue;

        public DataPoint(long xValue, float yValue) {
            this.xValue = xValue;
            this.yValue = yValue;
        }
    };

    public enum XType {
        TIME,
        DATE
    };

    public enum YType {
         SPEED,
         DISTANCE,
         WEIGHT
    };

    // Data
    private ArrayList<DataPoint> dataPoints; // POD type values. The references in the list are mutable.
    public XType xDataType;     // Assumes uniform values
    public YType yDataType;

    // Statistics
    private int numValidValues;
    private float maxValue;
    private float minValue;
    private float valueSum;
    private float squaredValueSum;

    public GraphData(final XType xDataType, final YType yDataType) {
      this.xDataType = xDataType;
      this.yDataType = yDataType;
      this.dataPoints = new ArrayList<DataPoint>();

      // Statistics
        this.numValidValues = 0;
        this.maxValue = 0.0f;
        // Min starts at Float.MAX_VALUE and max at 0, so these are what the getters return when no
        // values have been counted.
        this.minValue = Float.MAX_VALUE;
        this.valueSum = 0.0f;
        this.squaredValueSum = 0.0f;
    }

    public final void addDataPoint(final DataPoint dataPoint) {
        this.dataPoints.add(dataPoint);
        updateStatistics(dataPoint.yValue);
    }

    public final int size() {
        return dataPoints.size();
    }

    public final boolean empty() {
        return dataPoints.size() == 0;
    }

    public int getNumValidValues()
    {
        return numValidValues;
    }

    public final DataPoint getDataPoint(int index) {
        return dataPoints.get(index);
    }

    public final float getAvgValue() {
        return numValidValues == 0 ? 0.0f : valueSum / numValidValues;
    }

    public final float getMaxValue() {
        return maxValue;
    }

    public final float getMinValue() {
        return minValue;
    }

    public final float getStandardDeviation() {
        final float avgValue = getAvgValue();
        // Uses the mean of the squares minus the square of the mean: for 2 and 4 that is 10 minus
        // 9, giving 1. With no counted values it is 0/0, so the result is NaN.
        return (float) Math.sqrt(squaredValueSum / numValidValues - avgValue * avgValue);
    }

    private final void updateStatistics(final float value) {
        if (!isValidFloat(value)) {
          return;
        }

        maxValue = Math.max(maxValue, value);
        minValue = Math.min(minValue, value);
        valueSum += value;
        squaredValueSum += value * value;
        ++numValidValues;
    }

  private final static boolean isValidFloat(final float value) {
    // Float.MIN_VALUE is the smallest positive float, so zero, negative values and Float.MAX_VALUE
    // itself are left out of the statistics.
    return value < Float.MAX_VALUE && value > Float.MIN_VALUE;
  }
};
