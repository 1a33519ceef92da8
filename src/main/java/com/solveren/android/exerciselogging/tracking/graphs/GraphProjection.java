package com.solveren.android.exerciselogging.tracking.graphs;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solveren.android.exerciselogging.utils.MathUtils;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Class that maps data points to pixel coordinates
 */
public class GraphProjection {

	private final GraphView graphView;
	private final boolean yAxisZeroBounded;
	private RectF dataRect;

	protected float xStartData = 0f;
	protected float yStartData= 0f;
	protected float xZoom = 1f;
	protected float yZoom = 1f;
	
	private static final float NON_ZERO_BOUND_Y_OFFSET = 0.5f;
	
	public GraphProjection(GraphView graphView, boolean yAxisZeroBounded) {
		this.graphView = graphView;
		this.yAxisZeroBounded = yAxisZeroBounded;
		this.dataRect = new RectF();
	}

	/**
	 * Recomputes the visible data window from the start values and zoom. A 300 px wide area at
	 * xZoom 2 spans 150 data units. It must run after any start or zoom change, because scrollX
	 * reads dataRect.width().
	 */
	private void updateDataRect() {
		final Rect graphAreaRect = graphView.getGraphAreaRect();
		this.dataRect.left = xStartData;
		this.dataRect.top = yStartData;
		this.dataRect.right = xStartData + graphAreaRect.width() / xZoom;
		this.dataRect.bottom = yStartData + graphAreaRect.height() / yZoom;
	}
	
	public void zoom(float zoom) {
		DebugUtils.assertTrue(zoom > 0f);
		final float oldDataWidth = dataRect.width();
		// Zooming out stops at the zoom that fits the whole x span, so the full data set is never
		// shown smaller than the graph area.
		xZoom = Math.max(xZoom * zoom, getMinimumXZoom());
		updateDataRect();
		
		// the graph should zoom in on the center of the graph
		final float widthDiff = oldDataWidth - dataRect.width();
		// Shifting the start by half the width change keeps the center fixed. A width going from
		// 100 to 50 moves the start right by 25.
		xStartData += widthDiff / 2f;		
		scrollX(0); // makes sure we are within the currently accepted area
	}

	public void fitToView() {
		if (graphView.getGraphAreaRect() == null) return;
		if (graphView.getGraphData() == null) return;
		// With no valid values there is nothing to fit, and the zoom and scroll limits would read
		// points that are not there.
		if (graphView.getGraphData().getNumValidValues() <= 0) return;
		
		// start out fitting to view:
		xZoom = getMinimumXZoom();
		yZoom = getMinimumYZoom();
		updateDataRect();

		scrollX(0);
		scrollY(0);
	}
	
	public Point toPixel(float x, float y) {
		final Rect graphViewRect = graphView.getGraphAreaRect();
		
		// Values that are not valid are drawn at zero
		if (!isValidFloat(y)) {
			y = 0f;
		}
		
		final Point p = new Point();
		// Data y grows upward while pixel y grows downward, hence the factor of -1.
		p.y = (int)(graphView.getHeight() - graphViewRect.top + (y - yStartData)  * yZoom * -1f);
		p.x = (int)(graphViewRect.left + (x - xStartData) * xZoom);
		return p;
	}


	/**
	 * The minimum x zoom that fits the whole x span of the data into the graph area.
	 */
	private float getMinimumXZoom() {
		final GraphData graphData = graphView.getGraphData();
		final Rect graphViewRect = graphView.getGraphAreaRect();
		// If the first and last x values are equal the span is 0 and there is nothing to fit, so
		// the current zoom is kept.
		final long span = getDataXValueSpan(graphData);
		if (span <= 0) return xZoom;
		final float minXZoom = (float)graphViewRect.width() / (float)span;
		return minXZoom;
	}

	private float getMinimumYZoom() {
		final GraphData graphData = graphView.getGraphData();
		final Rect graphViewRect = graphView.getGraphAreaRect();
		final float average = graphData.getAvgValue();
		final float std = graphData.getStandardDeviation();

		// enough room for the average plus three standard deviations
		final float wantedHeight;
		if (yAxisZeroBounded) {
			// An average of 10 with a deviation of 2 wants 16 units, which becomes 18.4 after the
			// 1.15 margin below.
			wantedHeight = average + 3 * std;
		} else {
			wantedHeight = graphData.getMaxValue() - graphData.getMinValue() + NON_ZERO_BOUND_Y_OFFSET;
		}

		// make it slightly bigger so that we can see the standard deviation
		final float minYZoom = graphViewRect.height() / (wantedHeight * 1.15f);
		return minYZoom;
	}

	public boolean scrollX(int relX) {
		final GraphData graphData = graphView.getGraphData();
		
		// compute the allowed window for where to start the view
		final float minimumAllowedX = getFirstDataPoint(graphData).xValue;
		// The start may go no further than one visible width before the last point, so the right
		// edge never passes it.
		final float maximumAllowedX = getLastDataPoint(graphData).xValue - dataRect.width();		

		float previousXStartData = xStartData;
		// Pixels divided by zoom gives data units: 40 px at xZoom 2 moves the start by 20.
		xStartData = MathUtils.bound(xStartData + relX / xZoom, minimumAllowedX, maximumAllowedX); 
		updateDataRect();
		// True only when the start actually moved.
		return previousXStartData != xStartData;
	}
	
	public boolean scrollY(int relY) {
		final GraphData graphData = graphView.getGraphData();

		// compute the allowed window for where to start the view
		final float minimumAllowedY;
		if (yAxisZeroBounded) {
			minimumAllowedY = 0f;
		} else {
			minimumAllowedY = graphData.getMinValue() - NON_ZERO_BOUND_Y_OFFSET;
		}
		
		// The upper limit is never below 0.
		final float maximumAllowedY = Math.max(0, graphData.getMaxValue() - dataRect.height());
		float previousYStartData = yStartData;
		yStartData = MathUtils.bound(yStartData - relY / yZoom, minimumAllowedY, maximumAllowedY);
		updateDataRect();
		return previousYStartData != yStartData;
	}
	
	public RectF getDataRect() {		
		return dataRect;
	}

	private final GraphData.DataPoint getLastDataPoint(GraphData graphData) {
		return graphData.getDataPoint(graphData.size()-1);
	}

	private final GraphData.DataPoint getFirstDataPoint(GraphData graphData) {
		return graphData.getDataPoint(0);
	}

	private final long getDataXValueSpan(GraphData graphData) {
		return getLastDataPoint(graphData).xValue - getFirstDataPoint(graphData).xValue;
	}

	private final static boolean isValidFloat(float f) {
		// Float.MIN_VALUE is the smallest positive float, so zero, negatives and NaN all count as
		// invalid.
		return (f < Float.MAX_VALUE) && (f > Float.MIN_VALUE);
	}

}
