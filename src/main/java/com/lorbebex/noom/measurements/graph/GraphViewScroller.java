/*
 * Wraps an Android Scroller to move the graph view horizontally. A release counts as a fling only
 * when it was quick and mostly horizontal. slowScrollTo animates to a clamped x over two seconds.
 * computeScroll, called from the view's drawing, copies the scroller's current offset into the
 * view and requests another frame until the animation ends.
 */
package com.lorbebex.noom.measurements.graph;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.solveren.android.common.DensityUtils;

public class GraphViewScroller
{
  /**
   * Turns pixels per millisecond into the fling velocity: 300 px moved in 150 ms gives 2000 × 300
   * / 150 = 4000.
   */
  private static final float SPEED_FACTOR = 2000;
  private static final int MIN_DISTANCE_TO_BE_A_FLING_IN_DIP = 30;
  private static final int MAX_HOLDING_TIME_FOR_A_FLING = 700;
  private final int SLOW_SCROLL_DURATION = 2000;
  private final GraphView graphView;

  private Scroller scroller;
  private int minimumDistanceForAFlingInPx;

  private final GraphController graphController;

  public GraphViewScroller(GraphView graphView, GraphController graphController)
  {
    this.graphView = graphView;
    this.graphController = graphController;

    scroller = new Scroller(graphView.getContext());
    minimumDistanceForAFlingInPx = DensityUtils.dipXToPx(MIN_DISTANCE_TO_BE_A_FLING_IN_DIP);
  }

  public void computeScroll()
  {
    if (scroller.computeScrollOffset()) {
      graphView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
      // Each invalidate leads to another computeScroll, which keeps the animation going until
      // computeScrollOffset returns false.
      graphView.postInvalidate();
    }
  }

  public void finishScrolling()
  {
    if (!scroller.isFinished()) {
      scroller.forceFinished(true);
    }
  }

  public boolean maybeStartAFlingScroll(MotionEvent event, PointF initialPositionAtDown)
  {
    // Positive when the finger moved left, which flings toward larger scrollX, further into the
    // graph.
    final float xChange = initialPositionAtDown.x - event.getX();
    final float yChange = initialPositionAtDown.y - event.getY();
    // Measured from the gesture's down event to now, so it covers the whole gesture.
    final long durationHoldingAtTheEnd = SystemClock.uptimeMillis() - event.getDownTime();

    if (durationHoldingAtTheEnd > MAX_HOLDING_TIME_FOR_A_FLING) {
      return false;
    }
    else {
      final float absoluteYChange = Math.abs(yChange);
      final float absoluteXChange = Math.abs(xChange);

      // The move must pass the dip-based threshold and be more horizontal than vertical; otherwise
      // the caller gets false and no fling starts.
      if (absoluteXChange > minimumDistanceForAFlingInPx && absoluteXChange > absoluteYChange) {
        int fromX = graphView.getScrollX();
        // A negative maximum is raised to 0, so the fling range is then just [0, 0].
        int maximumXAsPositiveNumber = Math.max(0, graphController.getMaxHorizontalScrollValue());

        float initialVelocity = (SPEED_FACTOR * xChange) / durationHoldingAtTheEnd;
        scroller
            .fling(fromX, 0, (int) initialVelocity, 0, 0,
                maximumXAsPositiveNumber, 0, 0);
        graphView.postInvalidate();
        return true;
      }
    }

    return false;
  }

  public void slowScrollTo(int x)
  {
    int scrollX = graphView.getScrollX();
    // The target is clamped to the controller's scroll range first, so the animation cannot end
    // outside it.
    x = graphController.clampToHorizontalScrollRange(x);
    int dx = x - scrollX;
    scroller.startScroll(scrollX, 0, dx, 0, SLOW_SCROLL_DURATION);
    graphView.invalidate();
  }

  public boolean isScrollingFinished()
  {
    return scroller.isFinished();
  }
}
