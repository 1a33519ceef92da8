/*
 * Draws an extra horizontal axis of distance marks along the bottom edge of the visible data
 * window, labelling chosen marks with whole km or mi and placing the unit abbreviation at the axis
 * end. The marks come from a separate GraphData set through setGraphData, which must happen before
 * onDraw; their x values are projected with the graph's own GraphProjection and their y values are
 * the distances shown. Every tenth mark is drawn, or every fiftieth when more than ten of the
 * tenth marks are visible, which keeps labels from crowding when zoomed out.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.common.android.unitutils.UnitResources;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

public class SecondaryXAxisPainter {

	private static final int MAX_NUMBER_OF_VALUES_IN_VIEW = 10;
	private static final int INITIAL_DATA_STEP_WIDTH = 10;
	/**
	 * Tick length and label gap are raw pixels, unlike the dip-converted offsets of the axis
	 * label.
	 */
	private static final int MARK_LENGTH = 8;
	private static final int DISTANCE_FROM_AXIS_TO_NUMBER = 10;

	private final GraphData.YType dataType;
	private final Paint paint;
	private final UserSettings userSettings;
	private final Context context;
	
	private GraphData graphData;
	
	public SecondaryXAxisPainter(Context context, UserSettings userSettings, GraphData.YType dataType) {
		this.context = context;
		this.userSettings = userSettings;
		paint = GraphUtils.createStandardAxisPaint();
		this.dataType = dataType;
	}
	
	public void onDraw(Canvas canvas, GraphProjection graphProjection) {
		final RectF dataRect = graphProjection.getDataRect();
		final Point startPixel = graphProjection.toPixel(dataRect.left, dataRect.top);
		final Point stopPixel = graphProjection.toPixel(dataRect.right, dataRect.top);
		
		drawAxisValuesWithMarks(canvas, graphProjection, dataRect, startPixel, stopPixel);
		drawAxisLabel(canvas, stopPixel);
	}
	
	private void drawAxisValuesWithMarks(Canvas canvas, GraphProjection graphProjection,
			RectF dataRect, Point startPixel, Point stopPixel) {
		
		paint.setTextSize(15.0f);
		final int valueStepWidth = getStepWidth(graphData, dataRect);
				
		// Starts at index stepWidth - 1, so the first mark drawn is the step-th one; with a step
		// of 10 the indices are 9, 19, 29 and so on, and any outside dataRect's x range are
		// skipped.
		for (int i = valueStepWidth-1; i < graphData.size(); i += valueStepWidth) {
			GraphData.DataPoint p = graphData.getDataPoint(i);
			if (isXValueVisibleOnGraph(p.xValue, dataRect)) {
				final Point axisMarkpos = graphProjection.toPixel(p.xValue, dataRect.top);
				
				canvas.drawLine(axisMarkpos.x, startPixel.y - MARK_LENGTH,
						axisMarkpos.x, startPixel.y, paint);
				
				drawValueText(p.yValue, canvas, axisMarkpos.x, axisMarkpos.y);
			}
		}
	}

	private void drawValueText(float dataValue, Canvas canvas, int axisMarkX, int axisMarkY) {
		String dataText = getValueText(dataValue);
		canvas.drawText(dataText, axisMarkX, axisMarkY - DISTANCE_FROM_AXIS_TO_NUMBER, paint);
	}

	private String getValueText(float dataValue) {
		String dataText;
		switch (dataType) {
		case DISTANCE: {
			// Shown as a whole number of km or mi
			final int intDistanceValue = Math.round(DistanceConversionUtils.convertToMiOrKm(dataValue, userSettings.isDisplayingImperialUnits()));
			dataText = String.valueOf(intDistanceValue);
			break;
		}
		// Only DISTANCE is handled; any other type raises a debug assertion and yields an empty
		// label.
		default:
			DebugUtils.assertError();
			dataText = "";
		}
		return dataText;
	}

	private int getStepWidth(GraphData distanceMarks, RectF dataRect) {
		final int numValuesInView = getNumberOfValuesInView(distanceMarks, dataRect, INITIAL_DATA_STEP_WIDTH);
		
		// With too many labels in view, only every fifth one is shown
		final int stepWidth;
		// Counts the visible marks at the default step of 10; if 12 of the marks at indices 9, 19,
		// 29 and so on are visible, 12 exceeds 10 and the step becomes 50, so only indices 49, 99
		// and so on are drawn.
		if (numValuesInView > MAX_NUMBER_OF_VALUES_IN_VIEW) {
			stepWidth = INITIAL_DATA_STEP_WIDTH * 5;
		} else {
			stepWidth = INITIAL_DATA_STEP_WIDTH;
		}
		return stepWidth;
	}

	private int getNumberOfValuesInView(GraphData distanceMarks, RectF dataRect, final int stepWidth) {
		int valuesInView = 0;
		for (int i = stepWidth-1; i < distanceMarks.size(); i += stepWidth) {
			GraphData.DataPoint p = distanceMarks.getDataPoint(i);
			if (isXValueVisibleOnGraph(p.xValue, dataRect)) {
				valuesInView++;
			}
		}
		return valuesInView;
	}

	private boolean isXValueVisibleOnGraph(Long xValue, RectF dataRect) {
		// Both bounds are inclusive, so a mark exactly at the window edge counts as visible.
		return (xValue >= dataRect.left) && (xValue <= dataRect.right);
	}
	
	private void drawAxisLabel(Canvas canvas, Point endOfAxisPos) {
		paint.setTextSize(15.0f);
		// The unit label sits just past the right end of the axis, offset in dip so the gap scales
		// with screen density.
		canvas.drawText(getAxisText(),
				endOfAxisPos.x + DensityUtils.dipXToPx(18), 
				endOfAxisPos.y - DensityUtils.dipYToPx(10), 
				paint);
	}
	
	private String getAxisText() {
		final String axisText;
		switch (dataType) {
			case DISTANCE: {
				axisText = UnitResources.getAbbreviatedKmOrMiString(context, userSettings.isDisplayingImperialUnits());
				break;
			}
			default:
				DebugUtils.assertError();
				axisText = "";
		}
		return axisText;
	}

	public void setGraphData(GraphData graphData) {
		this.graphData = graphData;
		if (this.graphData.yDataType != dataType) {
		}
	}

}
