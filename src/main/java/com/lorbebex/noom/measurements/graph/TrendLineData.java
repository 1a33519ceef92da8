package com.lorbebex.noom.measurements.graph;

import android.content.Context;

import com.solveren.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to receive data about linear prediction
 */
public class TrendLineData {

	/**
	 * Static, so every instance shares this list.
	 */
	private static ArrayList<MeasurementPoint> trendLine;
	private Context appContext;
	private static final int MAXIMUM_PREDICTION_DOTS = 10;

	public ArrayList<MeasurementPoint> getLine() {
		return trendLine;
	}

	/**
	 * Creates and returns the trend line's data-points, starting at the last measurement.
	 * @return the prediction data.
	 */
	private ArrayList<MeasurementPoint> createTrendline (List<MeasurementPoint> measurements, float absoluteMetricGoalValue, float expectedWeeklyProgress) {
		trendLine = new ArrayList<MeasurementPoint> ();

		final float millis_in_week = TimeUtils.ONE_WEEK_IN_MILLISECS;
		// Per-millisecond rate with the sign flipped. For example, a weekly progress of 0.5 gives
		// about -8.27e-10 per ms.
		final float weeklyProgressNormalized = -1 * expectedWeeklyProgress / millis_in_week;

		// Empty input gives an empty list. The last element is treated as the latest measurement.
		if (!measurements.isEmpty()) {
			final MeasurementPoint lastMeasurement = measurements.get(measurements.size() - 1);
			createTrendLinePoints (lastMeasurement, weeklyProgressNormalized, absoluteMetricGoalValue, trendLine);
		}

		return trendLine;
	}

	/**
	 * Adds the starting point of the trend line, which is the last recorded measurement.
	 * @param lastMeasurement the last recorded measurement value
	 * @param figure the normalized loss value
	 * @param goalValue the goal value
	 * @param globalMaskValuePoints the local set of prediction points
	 */
	private void createTrendLinePoints (MeasurementPoint lastMeasurement, float figure, float goalValue, ArrayList<MeasurementPoint> globalMaskValuePoints) {
		// Copied without a uuid, so the copy compares by value and time.
		globalMaskValuePoints.add (new MeasurementPoint(lastMeasurement.metricValue, lastMeasurement.time));
	}

}
