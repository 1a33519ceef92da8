/*
 * A custom View that draws a horizontally paged measurement graph and forwards touch and scroll
 * handling to a GraphController. setController must be called before layout, because every
 * callback uses the controller. Each layout pass works out a drawing frame, has the controller
 * place the dots and configure the trend line, and then rebuilds every renderer from the
 * controller's GraphData. onDraw paints the layers back to front with those renderers, so it
 * depends on a completed layout.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solveren.common.android.NoomViewPager;

public class GraphView extends View implements NoomViewPager.NestedScrollable
{
  private GraphController graphController;

  private MonthRenderer monthRenderer;

  private GraphDotRenderer graphDotRenderer;

  private DotMarkersRenderer markerRenderer;

  private GraphGoalLineRenderer graphGoalLineRenderer;

  private GraphGoalPointRenderer graphGoalPointRenderer;

  private GraphConnectingLineRenderer graphConnectingLineRenderer;

  private GraphTrendLineRenderer graphTrendLineRenderer;

  private YAxisRenderer yAxisRenderer;
  /**
   * Both layers are drawn unless a setter turns them off; the setters do not invalidate the view.
   */
  private boolean backdropEnabled = true;
  private boolean yAxisEnabled = true;

  public GraphView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Later calls paint on top, so the month backdrop is at the bottom and the y axis, drawn last,
    // covers everything under it.
    if (backdropEnabled) {
      drawMonthPages(canvas);
    }
    graphTrendLineRenderer.draw(canvas);
    graphController.drawMarkerBubble(canvas);
    graphConnectingLineRenderer.draw(canvas);
    graphDotRenderer.draw(canvas);
    // Goal renderers are created only when a goal dot exists, so the same check must guard their
    // use here.
    if (graphController.getGraphData().getGoalDot() != null) {
      graphGoalLineRenderer.draw(canvas);
      graphGoalPointRenderer.draw(canvas);
    }

    // Assumes the controller always has a selected dot, because its measurement point is read
    // without a null check.
    final Dot selectedDot = graphController.getSelectedDot();
    final boolean isLastMeasurementSelected = graphController.getGraphData().getLastMeasurementPoint().getUuid() == selectedDot.getMeasurementPoint()
        .getUuid();
    markerRenderer.drawSelectionMarker(canvas, graphController.getSelectedDot(), isLastMeasurementSelected);

    if (yAxisEnabled) {
      // The current scroll offset is passed in so the axis can be placed relative to the visible
      // page rather than the scrolled content.
      yAxisRenderer.draw(canvas, getScrollX());
    }

    // Render this view with a software layer
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  /**
   * Each month is a page one view-width wide; the current page and the next one are drawn, plus
   * the previous page when the scroll sits in the first quarter of a page. For width 1000 and
   * scrollX 2300, pages 3 and 2 are drawn; at scrollX 2100 the offset of 100 is below 250, so page
   * 1 is drawn too. This relies on a laid-out, non-zero width.
   */
  private void drawMonthPages(final Canvas canvas)
  {
    int viewWidth = getWidth();

    int monthIndexAtRightEdge = getScrollX() / viewWidth;
    monthIndexAtRightEdge++; // Also draw the month to the right of the current page.
    int xAtRightEdge = (monthIndexAtRightEdge) * viewWidth;

    monthRenderer.drawMonth(canvas, xAtRightEdge, monthIndexAtRightEdge);

    int monthIndexOfCurrentPage = getScrollX() / viewWidth;
    int xOfCurrentMonth = monthIndexOfCurrentPage * viewWidth;
    monthRenderer.drawMonth(canvas, xOfCurrentMonth, monthIndexOfCurrentPage);

    int xOfCurrentMonthRelativeToScreen = getScrollX() % viewWidth;
    if (xOfCurrentMonthRelativeToScreen < viewWidth / 4) {
      int previousPageIndex = monthIndexOfCurrentPage - 1;
      if (previousPageIndex > -1) {
        int xOfPreviousMonth = previousPageIndex * viewWidth;
        monthRenderer.drawMonth(canvas, xOfPreviousMonth, previousPageIndex);
      }
    }
  }

  @Override
  public void computeScroll()
  {
    // Called by the framework while drawing; the controller drives any running scroll animation
    // from here.
    graphController.computeScroll();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    Point viewSize = new Point(right - left, bottom - top);
    // The frame spans the full width but leaves out the top and bottom padding, so dots, goal and
    // axis are placed inside the padded band.
    Rect drawFrame = new Rect(0, getPaddingTop(), viewSize.x, viewSize.y - getPaddingBottom());
    // This must come before the renderers are built: GraphTrendLineRenderer computes its path from
    // the dots and interpolator in its constructor.
    graphController.updateDotsBasedOnSizeOfGraphView(drawFrame);
    graphController.configureTrendLine(drawFrame);

    final Context context = getContext();
    final long beginningOfFirstMonth = graphController.getBeginningOfFirstMonth();

    monthRenderer = new MonthRenderer(context, viewSize, beginningOfFirstMonth);

    graphController.afterGraphViewLayout();

    GraphData graphData = graphController.getGraphData();
    // The renderers are rebuilt on every layout, so each one holds data and a frame that match the
    // current size.
    markerRenderer = new DotMarkersRenderer(context, graphData);
    graphDotRenderer = new GraphDotRenderer(context, graphData);
    graphConnectingLineRenderer = new GraphConnectingLineRenderer(context, graphData);
    graphTrendLineRenderer = new GraphTrendLineRenderer(context, graphData);
    if (graphData.getGoalDot() != null) {
      graphGoalLineRenderer = new GraphGoalLineRenderer(context, graphData, drawFrame);
      graphGoalPointRenderer = new GraphGoalPointRenderer(context, graphData, drawFrame);
    }
    yAxisRenderer = new YAxisRenderer(context, graphData, drawFrame);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return graphController.onTouchEvent(event);
  }

  public void setBackdropEnabled(boolean backdropEnabled)
  {
    this.backdropEnabled = backdropEnabled;
  }

  public void setYAxisEnabled(boolean yAxisEnabled)
  {
    this.yAxisEnabled = yAxisEnabled;
  }

  public void setController(GraphController graphController)
  {
    this.graphController = graphController;
  }

  public void recycleBitmaps()
  {
    // Null before the first layout, because the month renderer is created only in onLayout.
    if (monthRenderer != null) {
      monthRenderer.recycleBitmaps();
    }
  }
}
