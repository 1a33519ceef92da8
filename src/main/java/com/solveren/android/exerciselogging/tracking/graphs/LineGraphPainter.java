package com.solveren.android.exerciselogging.tracking.graphs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

public class LineGraphPainter {

	private static final int DEFAULT_NUM_SKIP_DATA_POINTS = 5; 
	private final int lineColor = Color.argb(255, 31, 73, 125);
	/**
	 * Same color as the line, at an alpha of 45 out of 255, so the area under the line is tinted.
	 */
	private final int fillColor = Color.argb(45, 31, 73, 125);
	
	private Paint linePaint;
	private Paint fillPaint;
	
	private final GraphView graphView;
	
	// Don't draw all data points explicitly
	private final int numSkipDataPoints;
	
	public LineGraphPainter(GraphView graphView, GraphData.YType yType) {
		this.graphView = graphView;

		if (yType == GraphData.YType.WEIGHT) {
			// Weight graphs draw every data point
			numSkipDataPoints = 1;
		} else {
			numSkipDataPoints = DEFAULT_NUM_SKIP_DATA_POINTS;
		}
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		
		linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(lineColor);
	
        fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		
		fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
	}
	

	public void onDraw(Canvas canvas) {
		final GraphData graphData = graphView.getGraphData();
		final GraphProjection graphProjection = graphView.getGraphProjection();
		final RectF dataRect = graphProjection.getDataRect();	
		
		// Returning here matters because building the path reads the first and last points.
		if (graphData == null || graphData.getNumValidValues() <= 0) return;

		Path path = buildLinePath(graphData, graphProjection, dataRect);
		
		// Both paints use the same path: once stroked as the line, once filled as the area below
		// it.
		canvas.drawPath(path, linePaint);
		canvas.drawPath(path, fillPaint);
	}
	

	private Path buildLinePath(GraphData graphData, GraphProjection graphProjection, RectF dataRect) {
		
		Path path = new Path();

		// The first point should fill out the graph view to the edge to create 
		// a filling under the graph line
		final GraphData.DataPoint firstDataPoint = graphData.getDataPoint(0);
		// dataRect.top is the lowest visible data value, so the fill reaches the bottom of the
		// visible window.
		final Point startPoint = graphProjection.toPixel(firstDataPoint.xValue, dataRect.top);
		final Point firstPixelDataPoint = graphProjection.toPixel(firstDataPoint.xValue, firstDataPoint.yValue);
		path.moveTo(startPoint.x, startPoint.y);
		path.lineTo(firstPixelDataPoint.x, firstPixelDataPoint.y);

		// From now just draw all other data points
		for (int i = 0; i < graphData.size(); i += numSkipDataPoints) {					 
			final GraphData.DataPoint dataPoint = graphData.getDataPoint(i);
			final Point pixel = graphProjection.toPixel(dataPoint.xValue, dataPoint.yValue);
			path.lineTo(pixel.x, pixel.y);
		}
		
		// Always end with the last value, which the loop may have skipped
		final GraphData.DataPoint lastDataPoint = getLastDataPoint(graphData);
		final Point lastPoint = graphProjection.toPixel(lastDataPoint.xValue, lastDataPoint.yValue);
		path.lineTo(lastPoint.x, lastPoint.y);
		
		// The path should be filled down to the yStart position of the graph view
		final Point endPointAtYStart = graphProjection.toPixel(lastDataPoint.xValue, dataRect.top);
		path.lineTo(endPointAtYStart.x, endPointAtYStart.y);

		// Closing the line will draw a line to the startPoint above
		path.close();
		
		return path;
	}

	private final GraphData.DataPoint getLastDataPoint(GraphData graphData) {
		return graphData.getDataPoint(graphData.size()-1);
	}

}
