/*
 * Draws a line graph in landscape on a portrait screen by rotating the canvas 90 degrees, with
 * axis painters and an optional secondary distance axis. initializeXYAxes must run before the
 * first layout and draw, because it creates the projection, paint and painters that onSizeChanged
 * and onDraw use. onSizeChanged computes the graph area in rotated coordinates and asks the
 * projection to fit the data, which GraphProjection reads back through getGraphAreaRect and
 * getGraphData. Scroll and zoom go to the shared GraphProjection, and a non-null error message
 * replaces the graph with text.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * A View class for drawing a graph of line values.
 */
public class GraphView extends View {
	
	/**
	 * As a regular expression this matches a newline character, so each line of the error message
	 * is drawn separately.
	 */
	private static final String LINE_BREAK_REGULAR_EXPRESSION = "\\n";
	private static final boolean IS_LANDSCAPE_GRAPH = true;

	// position of the error message text, in dip
	private final Point errorMsgPos;
	private final int lineSpacing = 20;	// between error message lines
	
	private XAxisPainter xAxisPainter;
	private YAxisPainter yAxisPainter;
	private SecondaryXAxisPainter secondaryXAxisPainter;
	private LineGraphPainter lineGraphPainter;

	private GraphData graphData;
	/**
	 * Graph area in the rotated drawing space, with margins removed: its width runs along the
	 * screen height and its height along the screen width.
	 */
	private Rect graphAreaRect;
	/**
	 * Same area with y measured from the bottom of the screen; used as the rotation pivot and as
	 * the clip for the line graph.
	 */
	private Rect toScreenGraphAreaRect;
	private String errorMessage;

	private Paint paint;
	private GraphProjection graphProjection;
	
	// Rotation data fields for the landscape view
	private float rotation;
	private float xTranslation;
	
	public GraphView(Context context)  {
		super(context.getApplicationContext());	// the view does not keep a reference to the activity
		this.errorMsgPos = new Point(160, 240);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.errorMsgPos = new Point(160, 240);
	}

	private void initializeProjection(boolean yAxisZeroBounded) {
		this.graphProjection = new GraphProjection(this, yAxisZeroBounded);
		this.paint = GraphUtils.createStandardAxisPaint();
		this.paint.setTextSize(14 * DensityUtils.DIPY);
	}
	
	public void initializeXYAxes(GraphData.XType xType, GraphData.YType yType, boolean yAxisZeroBounded,
			GraphData.YType secondaryXAxisType) {
		initializeProjection(yAxisZeroBounded);

		final Context context = getContext().getApplicationContext();
		this.yAxisPainter = new YAxisPainter(context, yType);
		this.xAxisPainter = new XAxisPainter(context, xType);
		this.lineGraphPainter = new LineGraphPainter(this, yType);

		// The secondary painter exists only when a type is given, so every later use checks it for
		// null.
		if (secondaryXAxisType != null) {
			final UserSettings userSettings = new UserSettings(context);
			this.secondaryXAxisPainter = new SecondaryXAxisPainter(getContext(), userSettings, secondaryXAxisType);
		}
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int LEFT_MARGIN = DensityUtils.dipXToPx(35);
		final int TOP_MARGIN = DensityUtils.dipYToPx(25);
		final int RIGHT_MARGIN = DensityUtils.dipYToPx(30);
		final int BOTTOM_MARGIN = DensityUtils.dipXToPx(90);
		
		final int screenHeight = getHeight();
		final int screenWidth = getWidth();

		// The graph is drawn in landscape, so the canvas is rotated
		rotation = 90f;
		xTranslation = screenHeight - DensityUtils.dipYToPx(60);
		// With the canvas turned 90 degrees, the graph's horizontal axis spans the screen height
		// and its vertical axis the screen width, so right comes from the height and bottom from
		// the width. At one pixel per dip on a 480 by 800 screen this gives graphAreaRect (35, 25,
		// 770, 390).
		final int right = screenHeight - RIGHT_MARGIN;
		final int bottom = screenWidth - BOTTOM_MARGIN;
	
		// Max area for the graph to be drawn in, with margins included
		this.graphAreaRect = new Rect(LEFT_MARGIN, TOP_MARGIN, right, bottom);
				
		// A second graphArea Rect is used for the drawing phase. The y coordinates
		// are measured from the bottom of the screen in the rotated canvas.
		this.toScreenGraphAreaRect = new Rect(graphAreaRect.left, DensityUtils.SCREEN_HEIGHT - graphAreaRect.top, 
				graphAreaRect.right, DensityUtils.SCREEN_HEIGHT - graphAreaRect.bottom);
		
		// fitToView returns early while no data is set, so data set only after layout is not
		// fitted here.
		graphProjection.fitToView();
	}

	public void setData(GraphData graphData) {
		this.graphData = graphData;
	}
	
	public void setSecondaryXAxisData(GraphData distanceMarks) {
		if (secondaryXAxisPainter != null) {
			secondaryXAxisPainter.setGraphData(distanceMarks);
		}
	}

	public GraphData getGraphData() {
		return graphData;
	}
	
	public Rect getGraphAreaRect() {
		return graphAreaRect;
	}
	
	public GraphProjection getGraphProjection() {
		return graphProjection;
	}
	
	/**
	 * Zooms the graph view by the given factor
	 */
	public void zoom(float zoom) {
		DebugUtils.assertTrue(zoom > 0f);
		graphProjection.zoom(zoom);
	}
	
	public boolean scroll(int relX, int relY) {
		boolean hasScrolled = false;
		// The vertical delta scrolls the data x axis and the negated horizontal delta scrolls the
		// data y axis, matching the rotated canvas; the result is true if either axis moved.
		hasScrolled |= graphProjection.scrollX(relY);
		hasScrolled |= graphProjection.scrollY(-relX);
		return hasScrolled;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		
		if (errorMessage != null) {
			drawGraphErrorMessage(canvas);
		} else {
			rotateAndTranslateCanvas(canvas);
			lineGraphPainter.onDraw(canvas);
		    // Only the clip is undone: the rotation and translation were applied before the save,
		    // so the axis painters below still draw on the rotated canvas, just without the clip.
		    canvas.restore();
		    
			yAxisPainter.onDraw(canvas, graphProjection);
			xAxisPainter.onDraw(canvas, graphProjection);
			
			if (secondaryXAxisPainter != null) {
				secondaryXAxisPainter.onDraw(canvas, graphProjection);
			}
		}
	}
	
	private void rotateAndTranslateCanvas(Canvas canvas) {
		canvas.rotate(rotation, toScreenGraphAreaRect.left, toScreenGraphAreaRect.top);
	    canvas.translate(-xTranslation,0);
	    canvas.save(Canvas.CLIP_SAVE_FLAG);
	    canvas.clipRect(toScreenGraphAreaRect);
	}
	
	private void drawGraphErrorMessage(Canvas canvas)  {
		DebugUtils.assertTrue(errorMessage != null);
		final String[] errorMessageLines = errorMessage.split(LINE_BREAK_REGULAR_EXPRESSION);
		// Lines are stacked lineSpacing dip apart from errorMsgPos, so the third line (i = 2) sits
		// at y 240 + 40 = 280 dip before conversion to pixels.
		for (int i = 0; i < errorMessageLines.length; i++) {
			canvas.drawText(errorMessageLines[i], 
					DensityUtils.dipXToPx(errorMsgPos.x), 
					DensityUtils.dipYToPx(errorMsgPos.y + i * lineSpacing), 
					paint);
		}
	}
	
	public void setErrorMessageText(String errorMessage) {
		this.errorMessage = errorMessage;
	}
		
}
