/*
 * Fits a piecewise cubic curve through a list of points and evaluates it at integer x. The
 * constructor computes, for each gap between neighbouring points, a tangent at each point and two
 * higher-order coefficients. interpolate() then binary-searches the point list and evaluates the
 * cubic of the segment on the left. Tangents are set to zero wherever the slope changes sign, so
 * the curve does not overshoot past a local peak or dip.
 */
package com.lorbebex.noom.measurements.graph;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GraphTrendlineInterpolator {
    private static Comparator<Point> X_COMPARATOR = new Comparator<Point>() {
        @Override
        public int compare(Point lhs, Point rhs) {
            return lhs.x - rhs.x;
        }
    };

    /**
     * Kept by reference and binary-searched in interpolate, so it must stay sorted by strictly
     * increasing x; equal x values would make a segment width of zero and divide by it.
     */
    private List<Point> points;
    private List<Float> c1s;
    private List<Float> c2s;
    private List<Float> c3s;

    public GraphTrendlineInterpolator(List<Point> points) {
        this.points = points;
        initializeCoefficients(points);
    }

    /* Computes the cubic polynomial coefficients for each segment between two consecutive points.
     */
    private void initializeCoefficients(List<Point> points) {
        // With zero or one point the coefficient lists stay null; interpolate covers the
        // single-point case by returning that point's y.
        if (points.size() <= 1)
            return;

        // Step 1: Calculate deltas of x and y
        List<Float> xPrimesOfPoints = new ArrayList<Float>(points.size()-1);
        List<Float> yPrimesOfPoints = new ArrayList<Float>(points.size()-1);
        List<Float> slopesOfPoints = new ArrayList<Float>(points.size()-1);
        for (int index = 0; index < points.size()-1; index++) {
            float xPrime = points.get(index+1).x - points.get(index).x;
            float yPrime = points.get(index+1).y - points.get(index).y;
            xPrimesOfPoints.add(xPrime);
            yPrimesOfPoints.add(yPrime);
            slopesOfPoints.add(yPrime / xPrime);
        }

        // Step 2: Calculate first derivative coefficients
        c1s = new ArrayList<Float>(xPrimesOfPoints.size()-1);
        // c1s ends up with one tangent per point; the two end points simply take the slope of
        // their only adjacent segment.
        c1s.add(slopesOfPoints.get(0)); // Starting edge case: the slope of the first segment
        for (int index = 0; index < xPrimesOfPoints.size()-1; index++) {
            float firstSlope = slopesOfPoints.get(index);
            float secondSlope = slopesOfPoints.get(index + 1);

            // A product that is negative or zero means the point is a peak, a dip or lies next to
            // a flat segment, so a flat tangent keeps the curve between the neighbouring y values.
            if (firstSlope * secondSlope <= 0) {
                c1s.add(0f);
            } else {
                float firstXPrime = xPrimesOfPoints.get(index);
                float secondXPrime = xPrimesOfPoints.get(index + 1);
                float common = firstXPrime + secondXPrime;
                float dividend = 3 * common;    // Numerator in formula, 3(x_k + x_(k+1))
                // Weighted harmonic mean 3(h0+h1) / ((h0+2h1)/s0 + (2h0+h1)/s1); for example,
                // widths 1 and 1 with slopes 2 and 2 give 6 / (1.5 + 1.5) = 2, the common slope.
                c1s.add(dividend / (((common + secondXPrime) / firstSlope) + ((common + firstXPrime) / secondSlope)));
            }
        }
        c1s.add(slopesOfPoints.get(slopesOfPoints.size()-1)); // Ending edge case: the slope of the last segment

        // Step 3: Calculate 2nd and 3rd derivative coefficients
        c2s = new ArrayList<Float>(c1s.size()-1);
        c3s = new ArrayList<Float>(c1s.size()-1);
        for (int index = 0; index < c1s.size()-1; index++) {
            float pointC1 = c1s.get(index);
            float lineSlope = slopesOfPoints.get(index);
            float xPrime = xPrimesOfPoints.get(index);

            float next_C1 = c1s.get(index + 1);

            // These are the Hermite cubic terms: c2 = (3s - 2c1_i - c1_i+1)/h and c3 = (c1_i +
            // c1_i+1 - 2s)/h², which make the segment pass through both end points with tangents
            // c1_i and c1_i+1.
            float common = next_C1 + pointC1 - lineSlope - lineSlope;                   // C1_i+1 + C1_i - (2 * slope_i)
            float term1 = (lineSlope - pointC1 - common) * (1 / xPrime);                // (1/x_i) * (slope_i - C1_i - common)
            float term2 = common * (1 / xPrime) * (1 / xPrime);                         // (1/x_i)^2 * common
            c2s.add(term1);
            c3s.add(term2);
        }
    }

    public float interpolate(int x) {

        float y;
        if (points.size() == 1) {
            y = points.get(0).y;
        } else {
            // Negative if there is no exact match: -(insertion point) - 1
            int matchingRangeIndex = Collections.binarySearch(points, new Point(x, 0), X_COMPARATOR);
            if (matchingRangeIndex >= 0) {
                y = points.get(matchingRangeIndex).y;
            } else {
                // Turns -(insertion point) - 1 into the index of the point to the left: for points
                // at x 0, 10, 20 and x = 15, the search returns -3, incrementing gives -2, abs
                // gives 2, and subtracting 1 gives index 1, the segment starting at 10.
                matchingRangeIndex = Math.abs(++matchingRangeIndex) - 1;
                // An x left of the first point gives -1 here, so it is clamped to 0 and
                // extrapolated with the first segment's cubic.
                matchingRangeIndex = Math.max(0, matchingRangeIndex);
                float xDiff = x - points.get(matchingRangeIndex).x;
                float xDiffSquared = xDiff * xDiff;
                // Evaluates y_i + c1·d + c2·d² + c3·d³, where d is the distance from the segment's
                // left point.
                float item = points.get(matchingRangeIndex).y + c1s.get(matchingRangeIndex) * xDiff
                        + c2s.get(matchingRangeIndex) * xDiffSquared;

                y = c3s.get(matchingRangeIndex) * xDiff * xDiffSquared + item;
            }
        }
        return y;
    }
}
