/*
 * Turns a list of measurement points into screen dots for a graph laid out in month-wide pages.
 * The constructor works out a goal point (for weight configs only), scans time and value bounds
 * that include that goal, and sets the default vertical scale. updateDots then fits the scale to a
 * drawing rectangle and rebuilds the dots and the goal dot. configureTrendLine smooths those dots
 * into a trend interpolator. The time bounds, value midpoint, scale and drawing height are shared
 * state read by every mapping method, so updateDots must run before coordinates are read or
 * renderers pick up dots, the goal dot or the interpolator.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solveren.android.common.DensityUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.noom.UserDataAccessForNoom;
import com.lorbebex.noom.measurements.MeasurementConfigFactory;
import com.lorbebex.noom.measurements.WeightGraphDataConfig;
import com.lorbebex.noom.measurements.WeightLossProgramInfo;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GraphData {

	/**
	 * Limits how far ahead a projected goal is shown: a goal later than 52 weeks from now, counted
	 * to the last day of that month, is cut off.
	 */
	public static final int MAX_GOAL_WEEKS_TO_SHOW = 52;

	/**
	 * Starting vertical scale in pixels per unit of metric value; updateDots lowers it one step at
	 * a time until the value range fits.
	 */
	private static int DEFAULT_PIXEL_PER_MEASUREMENT = DensityUtils.dipXToPx(15);

	private final SimpleDateFormat dateFormatForCursor;

	private Context appContext;
	private long startDateTime;
	private long maxTime;
	private long minTime;
	/**
	 * Set only when the goal is cut off; it then replaces maxTime as the right edge of the time
	 * range.
	 */
	private long cutOffTime;
	private List<MeasurementPoint> measurementPoints;
    private boolean goalIsCutOff;
    private MeasurementConfigFactory.GraphDataConfig graphDataConfig;
	private MeasurementPoint goalPoint;
	private ArrayList<Dot> dots;
	private float maxMetricValue;
	private float middleMetricValue;
	private float minMetricValue;
	private int bubbleVerticalPosition;
	private Dot goalDot;
	private GraphTrendlineInterpolator interpolator;
	private int pixelPerMeasurementUnit;
	private boolean hasReachedGoal;
	private int drawingAreaHeight;
	
	public GraphData(Context context, List<MeasurementPoint> measurementPoints, MeasurementConfigFactory.GraphDataConfig graphDataConfig, boolean dateDisplayed) {
		this.appContext = context;
		dots = new ArrayList<Dot>();
		startDateTime = graphDataConfig.getStartTime();
		this.graphDataConfig = graphDataConfig;
		dateFormatForCursor = new SimpleDateFormat(context.getString(R.string.measurement_graph_marker_bubble_date_format), Locale.getDefault());
		bubbleVerticalPosition = MarkerBubble.getVerticalPosition(context, dateDisplayed);
		this.measurementPoints = measurementPoints;
		// The goal is found before scanMeasurements so that its time and value widen the bounds.
		goalPoint = getGoalMeasurementPoint(context);
		scanMeasurements();
		pixelPerMeasurementUnit = DEFAULT_PIXEL_PER_MEASUREMENT;
		
		if (goalPoint != null) {
			// The goal counts as reached when the goal weight is at or above the latest weigh-in,
			// e.g. goal 80 and last 79.5. goalPoint is non-null only for a non-empty list, so a
			// last point exists here.
			hasReachedGoal = (goalPoint.metricValue >= getLastMeasurementPoint().metricValue);
		}
	}
	
	/**
	 * Projects forward, or reconstructs backward, where the weigh-ins meet the goal weight;
	 * returns null for non-weight configs or an empty list.
	 */
	private MeasurementPoint getGoalMeasurementPoint(Context context) {
		MeasurementPoint goalPoint = null;
		if (graphDataConfig instanceof WeightGraphDataConfig) {
			final WeightLossProgramInfo weightLossProgramInfo = WeightLossProgramInfo.fromSettings(
					new UserDataAccessForNoom(context).getWeightlossSettings());
			final float endGoalValue = weightLossProgramInfo.absoluteGoalWeightInKg;
			if (measurementPoints == null || measurementPoints.size() == 0) {
				return null;
			}

			MeasurementPoint lastMeasurementPoint = measurementPoints.get(measurementPoints.size() - 1);
			float difference = lastMeasurementPoint.metricValue - endGoalValue;
			long goalPointTime = 0;
			// Still above goal: project forward from today at the expected weekly loss, truncated
			// to whole weeks, e.g. 90 kg to 80 kg at 0.5 kg a week gives 20 weeks.
			if (difference > 0) {
				float weeks = difference / weightLossProgramInfo.expectedWeeklyLossInKg;
				Calendar oneYearDate = Calendar.getInstance();
				oneYearDate.add(Calendar.WEEK_OF_YEAR, MAX_GOAL_WEEKS_TO_SHOW);
				// The cut-off falls on the last day of the month 52 weeks out, so that final month
				// page is shown whole.
				oneYearDate.set(Calendar.DAY_OF_MONTH, oneYearDate.getActualMaximum(Calendar.DAY_OF_MONTH));
				Calendar goalTime = Calendar.getInstance();
				goalTime.add(Calendar.WEEK_OF_YEAR, (int) weeks);
				if (goalTime.after(oneYearDate)) {
					cutOffTime = oneYearDate.getTimeInMillis();
					goalIsCutOff = true;
				}
				// The goal point keeps its full projected time even when cut off; only the visible
				// range is clamped.
				goalPointTime = goalTime.getTimeInMillis();
				goalPoint = new MeasurementPoint(weightLossProgramInfo.absoluteGoalWeightInKg, goalPointTime);
			} else if (difference == 0) {
				// The last weigh-in is exactly on the goal, so it serves as the goal point.
				return lastMeasurementPoint;
			} else {
				// This handles the case of a user who has already reached their goal.
				// The following algorithm interpolates the actual date when the
				// user reached his goal weight so it can be added to the graph.
				float goalMetricValue = weightLossProgramInfo.absoluteGoalWeightInKg;
				MeasurementPoint lastPointBeforeGoal = measurementPoints.get(measurementPoints.size() - 1);
				MeasurementPoint firstPointAfterGoal = measurementPoints.get(measurementPoints.size() - 1);
				int i = measurementPoints.size() - 1;
				// Walk back from the latest weigh-in: trailing points below goal move
				// firstPointAfterGoal to the earliest of them, and the first point at or above
				// goal becomes lastPointBeforeGoal.
				for(; i >= 0; i--) {
					MeasurementPoint currentPoint = measurementPoints.get(i);
					if (currentPoint.metricValue < goalMetricValue) {      
						firstPointAfterGoal = currentPoint;
					} else {
						lastPointBeforeGoal = currentPoint;
						break;
					}
				}
				if (i < 0) {
					// Every weigh-in is below goal, so the goal sits on the earliest one.
					lastPointBeforeGoal = firstPointAfterGoal;
				}
				float differenceBetweenGoal = lastPointBeforeGoal.metricValue - weightLossProgramInfo.absoluteGoalWeightInKg;
				float differenceBetweenPoints = lastPointBeforeGoal.metricValue - firstPointAfterGoal.metricValue;
				long timeDifferenceBetweenPoints = firstPointAfterGoal.time - lastPointBeforeGoal.time;
				// Linear interpolation between the two points, e.g. 82 at t=0 and 79 at t=10 with
				// goal 80 give 2 / 3 * 10, truncated to 6. When both are the same point the span
				// is zero, the float result is NaN and casts to 0, so the goal lands on that
				// point's time.
				long additionalTimeAddedToTime = (long) (differenceBetweenGoal / differenceBetweenPoints * timeDifferenceBetweenPoints);
				goalPointTime = ( lastPointBeforeGoal.time + additionalTimeAddedToTime );
				goalPoint = new MeasurementPoint(weightLossProgramInfo.absoluteGoalWeightInKg, goalPointTime);
			}
		}
		return goalPoint;
	}
	
	/**
	 * Sets the time and value bounds over all points plus the goal point; the range starts from
	 * the config's start and end times, so it is never narrower than them.
	 */
	private void scanMeasurements() {
		minTime = startDateTime;
		maxTime = graphDataConfig.getEndTime();

		minMetricValue = Float.MAX_VALUE;
		maxMetricValue = Float.MIN_VALUE;
		List<MeasurementPoint> pointsToScan = new ArrayList<MeasurementPoint>(measurementPoints);

		if (goalPoint != null) {
			pointsToScan.add(goalPoint);
		}
		for (MeasurementPoint measurementPoint : pointsToScan) {
			long time = measurementPoint.time;
			float val = measurementPoint.metricValue;

			minTime = Math.min(minTime, time);
			maxTime = Math.max(maxTime, time);
			startDateTime = Math.min(startDateTime, time);

			minMetricValue = Math.min(minMetricValue, val);
			maxMetricValue = Math.max(maxMetricValue, val);
		}
		// add padding
		minTime = getTwoWeeksBefore(minTime);
        // A cut-off goal's far time would stretch the range, so the right edge is pulled back to
        // cutOffTime.
        if (goalIsCutOff) {
            maxTime = cutOffTime;
        }
		// mapMeasurementToVerticalRange places this midpoint at the vertical centre.
		middleMetricValue = (maxMetricValue + minMetricValue) / 2;
	}
	
	/**
	 * Bounds for a time window: only points strictly between start and end count, the goal point
	 * is ignored, and the range is seeded with the padded start and the earlier of end and the
	 * config end time.
	 */
	private void scanMeasurementsBetween(Long start, Long end) {
		minTime = getTwoWeeksBefore(start);
		maxTime = Math.min(end, graphDataConfig.getEndTime());

		minMetricValue = Float.MAX_VALUE;
		maxMetricValue = Float.MIN_VALUE;
		for (MeasurementPoint measurementPoint : measurementPoints) {
			if (measurementPoint.time > start && measurementPoint.time < end) {
				long time = measurementPoint.time;
				float val = measurementPoint.metricValue;

				minTime = Math.min(minTime, time);
				maxTime = Math.max(maxTime, time);
				startDateTime = Math.min(startDateTime, time);

				minMetricValue = Math.min(minMetricValue, val);
				maxMetricValue = Math.max(maxMetricValue, val);
			}
		}
		middleMetricValue = (maxMetricValue + minMetricValue) / 2;
	}
	
	@SuppressWarnings("unused")
	private long getOneMonthBefore(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		return c.getTimeInMillis();
	}
	
	/**
	 * Plain 14-day subtraction in milliseconds; the Calendar round trip returns the same instant.
	 */
	private long getTwoWeeksBefore(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time - 14 * TimeUtils.ONE_DAY_IN_MILLISECS);
		return c.getTimeInMillis();
	}
	
	/**
	 * Counts the month pages from minTime's month to maxTime's month as DateUtils reports them;
	 * one more page is counted when the goal is not cut off.
	 */
	public int getMonthSpanned() {
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		min.setTimeInMillis(minTime);
		max.setTimeInMillis(maxTime);
		int minMonth = min.get(Calendar.MONTH);
		int maxMonth = max.get(Calendar.MONTH);
		int minYear = min.get(Calendar.YEAR);
		int maxYear = max.get(Calendar.YEAR);
		int monthsSpanned = DateUtils.getMonthsBetween(minMonth, minYear, maxMonth, maxYear);
        if (goalIsCutOff == false) {
            monthsSpanned += 1;
        }
        return monthsSpanned;
	}
	
	/**
	 * Midnight on the first day of minTime's month in the default time zone; seconds and
	 * milliseconds keep minTime's values.
	 */
	public long getBeginningOfFirstMonth() {
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(minTime);
		temp.set(Calendar.DAY_OF_MONTH, 1);
		temp.set(Calendar.HOUR_OF_DAY, 0);
		temp.set(Calendar.MINUTE, 0);
		return temp.getTimeInMillis();
	}
	
	/**
	 * Fits the vertical scale to the rectangle, then rebuilds every dot and the goal dot; this
	 * must run before configureTrendLine and before anything reads the dots.
	 */
	public void updateDots(Rect drawingArea) {

	    this.drawingAreaHeight = drawingArea.height();
		// The marker bubble's position is subtracted so the highest value leaves room for the
		// bubble.
		float graphDrawingRectHeight = drawingAreaHeight - bubbleVerticalPosition;

		pixelPerMeasurementUnit = DEFAULT_PIXEL_PER_MEASUREMENT;

		// Checks to see if it cannot draw everything on the screen. If it can't, decrease the scale of the y axis.
		while ((mapMeasurementToVerticalRange(maxMetricValue) > graphDrawingRectHeight || mapMeasurementToVerticalRange(minMetricValue) < 0) && pixelPerMeasurementUnit > 1) {
			pixelPerMeasurementUnit--;
		}
		dots.clear();

		for (MeasurementPoint measurementPoint : measurementPoints) {
			dots.add(convertedToDot(measurementPoint, drawingArea));
		}
		// goalPoint may be null, and then goalDot is null too.
		goalDot = convertedToDot(goalPoint, drawingArea);
	}

	/**
	 * Recomputes only the bounds and midpoint for the window; the dots change when updateDots next
	 * runs.
	 */
	public void updateDotsBetween(Long start, Long end) {
		scanMeasurementsBetween(start, end);
	}
	
	/**
	 * Smooths the dots from the last updateDots, with the drawing width setting the size of the
	 * smoothing window.
	 */
	public void configureTrendLine(Rect graphDrawArea) {
		List<Point> movingAverage = movingAverage(dots, graphDrawArea.width());
		interpolator = new GraphTrendlineInterpolator(movingAverage);
	}

	
	/**
	 * Smooths out a list of points by averaging points around a given point.
	 * The size of 'window' is determined by the second argument, windowSizeInPx.
	 * 
	 * 
	 * @param dots, A List of Dots whose values track some sort of data over time.
	 * @param windowSizeInPx, allows the constraining of how much dots surrounding
	 *         the given dot should be averaged.
	 * @return a list of points averaged
	 */
	private static List<Point> movingAverage(List<Dot> dots, int windowSizeInPx) {
		List<Point> result = new ArrayList<Point>(dots.size());
		int lengthOfAverage = dots.size() - 1;
		for (int i = 0; i <= lengthOfAverage; i++) {
			Dot dot = dots.get(i);
			Dot nextPoint = (i < lengthOfAverage - 1)? dots.get(i+1) : null;
			// A dot whose next neighbour shares its x produces no point, so the trend line gets no
			// vertical jumps.
			if (nextPoint != null && nextPoint.getX() == dot.getX()) {
				continue; // prevent vertical lines
			}
			
			double average = 0;
			double countLeft = 0;
			// Each side looks a quarter of the width away, and weight falls linearly with
			// distance, e.g. a width of 400 gives 100 px, so a neighbour 25 px away weighs 0.75.
			int lengthOfWindowToLeft = windowSizeInPx / 4;
			for (int j = i - 1; j >= 0; j--) {
				Dot windowDot = dots.get(j);
				int xDelta = Math.abs(dot.getX() - windowDot.getX());
				// The break needs countLeft above zero, so the nearest neighbour is counted even
				// beyond the window; its negative weight is then replaced by 0.2.
				if (xDelta > lengthOfWindowToLeft && countLeft > 0) {
					break;
				}
				double weight = (lengthOfWindowToLeft - xDelta) / ((double) lengthOfWindowToLeft);
				if (weight < 0d || weight > 1d) { // don't let the smoothing get out of control due to a very small window to the left
				    weight = .2d;
				}
				average += windowDot.getY() * weight;
				countLeft += weight;
			}
			
			double countRight = 0;
			int lengthOfWindowToRight = windowSizeInPx / 4;
			for (int j = i + 1; j < dots.size(); j++) {
				Dot windowDot = dots.get(j);
				int xDelta = Math.abs(dot.getX() - windowDot.getX());
				// Same rules as the left side, walking forward.
				if (xDelta > lengthOfWindowToRight && countRight > 0) {
					break;
				}
				double weight = (lengthOfWindowToRight - xDelta) / (double) lengthOfWindowToRight;
                if (weight < 0d || weight > 1d) { // don't let the smoothing get out of control due to a very small window to the right
                    weight = .2d;
                }
                average += windowDot.getY() * weight;
				countRight += weight;
			}

			// The dot itself has weight 1, so the result is the weighted mean of its own y and its
			// neighbours' y values.
			average += dot.getY();
			average /= countLeft + countRight + 1;
			
			Point newPoint = new Point(dot.getX(), (int) average);
			result.add(newPoint);
		}
		return result;
	}
	

    /**
     * Returns null for a null point; otherwise x comes from the month-paged time mapping and y is
     * measured up from the rectangle's bottom.
     */
    private Dot convertedToDot(MeasurementPoint point, Rect viewRect) {
        Dot dot;
        if (point == null) {
            dot = null;
        } else {
            long time = point.time;
            int x = mapTimeToHorizontalRange(viewRect.width(), time);
            int y = viewRect.bottom - mapMeasurementToVerticalRange(point.metricValue);

            String dateText = dateFormatForCursor.format(new Date(time));
            String measurementText = graphDataConfig.getDisplayedValue(point.metricValue);
            dot = new Dot(x, y, point, measurementText, dateText);
        }
        return dot;
    }
	
	/**
	 * Each month is one page of the given width, and each day sits at the centre of its slot: e.g.
	 * width 300 in a 30-day month gives 10 px slots, day 1 at 5 and day 30 at 295, plus 300 for
	 * each month after minTime's month.
	 */
	private int mapTimeToHorizontalRange(int width, long time) {

		Calendar startDate = Calendar.getInstance();
		Calendar thisDate = Calendar.getInstance();
		startDate.setTimeInMillis(minTime);
		thisDate.setTimeInMillis(time);
		int monthsBetweenStartAndThisTime = DateUtils.getMonthsBetween(startDate, thisDate);
		int dayOfMonth = thisDate.get(Calendar.DAY_OF_MONTH);
		int daysInThisMonth = thisDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		float widthOfDayRectInPx = width / (float) daysInThisMonth;
		int xCoordInTheMonthInWhichItIs = Math.round( dayOfMonth * widthOfDayRectInPx - (widthOfDayRectInPx / 2) );
		int monthPageOffsetInPx = monthsBetweenStartAndThisTime * width;
		
		int x = monthPageOffsetInPx + xCoordInTheMonthInWhichItIs;
		return x;
	}
	
	/**
	 * Returns a distance from the bottom: the midpoint maps to half the drawing height and each
	 * unit adds pixelPerMeasurementUnit, e.g. height 400, midpoint 80 and value 85 at 15 px give
	 * 275. drawingAreaHeight stays 0 until updateDots runs.
	 */
	public int mapMeasurementToVerticalRange(float metricValue) {

		float centerX = drawingAreaHeight / 2;
		float diff = metricValue - middleMetricValue;
		
		return (int) (centerX + diff * pixelPerMeasurementUnit);
	}

	/**
	 * Value units that fit in the drawing height, less a spacing dimension, at the current scale,
	 * e.g. 360 px at 15 px per unit gives 24.
	 */
	public float getYMeasurementSpan() {
		float height = drawingAreaHeight - appContext.getResources().getDimension(R.dimen.spacing_xxxlarge);
		float spanOfPoints = height / pixelPerMeasurementUnit;
		return spanOfPoints;
	}

	/**
	 * The value at the bottom of that span around the midpoint, never below 0.
	 */
	public float getMinScreenMeasurement() {
	    
		return Math.max(0, middleMetricValue - getYMeasurementSpan() / 2);
	}
	
	/**
	 * Nearest dot within 40 dp of the touch point, or null when none is that close.
	 */
	public Dot getClosestDotToPosition(float x, float y) {
		float shortestDistanceSoFar = Float.MAX_VALUE;
		float maxDistanceFromDot = DensityUtils.dipToPx(40);
		Dot closest = null;
		for (Dot dot : dots) {
			float thisDist = PointF.length(dot.position.x - x, dot.position.y - y);
			if (thisDist < shortestDistanceSoFar && thisDist < maxDistanceFromDot) {
				shortestDistanceSoFar = thisDist;
				closest = dot;
			}
		}
		return closest;
	}
	
	/**
	 * First dot whose measurement point equals target, or null if none; the goal dot is not
	 * searched.
	 */
	public Dot getDotForMeasurementPoint(MeasurementPoint target) {
		for (Dot dot : dots) {
			if (dot.getMeasurementPoint().equals(target)) {
				return dot;
			}
		}
		return null;
	}

	/**
	 * Nearest dot by x alone, with no distance limit; null only when there are no dots.
	 */
	public Dot getClosestDotInXDirection(int horizontalCenterX) {
		float shortestDistanceSoFar = Float.MAX_VALUE;
		Dot closest = null;
		for (Dot dot : dots) {
			float thisDist = Math.abs(dot.position.x - horizontalCenterX);
			if (thisDist < shortestDistanceSoFar) {
				shortestDistanceSoFar = thisDist;
				closest = dot;
			}
		}
		return closest;
	}
	
	public MeasurementPoint getLastMeasurementPoint() {
		return measurementPoints.isEmpty() ? null : measurementPoints.get(measurementPoints.size() - 1);
	}

	/**
	 * Returns the live list, which updateDots clears and refills.
	 */
	public List<Dot> getDots() {
		return dots;
	}

	public Dot getGoalDot() {
		return goalDot;
	}

	public GraphTrendlineInterpolator getTrendlineInterpolator() {
		return interpolator;
	}

	public MeasurementConfigFactory.GraphDataConfig getConfig() {
		return graphDataConfig;
	}

	public boolean isGoalIsCutOff() {
		return goalIsCutOff;
	}

	public boolean hasReachedGoal() {
		return hasReachedGoal;
	}
	
}
