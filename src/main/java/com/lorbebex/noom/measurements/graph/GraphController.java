/*
 * Coordinates the scrollable measurement graph. It builds GraphData, registers itself with
 * GraphView so the view forwards input and layout calls, and drives GraphViewScroller and
 * MarkerBubble. On a touch, down records the position and scroll offset, and move drags the view
 * within 0 to width times pageCount while snapping the selection to a dot near the center. On
 * release the gesture either flings or, if short and quick, counts as a click on the nearest dot.
 * halfWidth stays zero until updateDotsBasedOnSizeOfGraphView runs, and afterGraphViewLayout
 * starts a one-time intro scroll.
 */
package com.lorbebex.noom.measurements.graph;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.measurements.MeasurementConfigFactory;
import com.lorbebex.resources.R;

import java.util.List;

public class GraphController {
    private GraphView graphView;
    private GraphData graphData;
    private GraphViewScroller scroller;
    private MarkerBubble markerBubble;
    private boolean isInteractionEnabled;
    private Dot selectedDot;
    /**
     * Move events compute scroll from this offset plus the total finger travel since the press.
     */
    private int xScrollValueWhenDownEventHappened;
    /**
     * Subtracted from a dot's x so the scroll centers that dot in the view.
     */
    private int halfWidth;
    private MeasurementPoint scrollToMeasurementPoint;
    /**
     * Months spanned by the data, used as the page multiplier for the scroll limit.
     */
    private int pageCount;
    /**
     * Dots are recomputed only when the draw area differs from this one.
     */
    private Rect currentDrawAreaRect;
    private boolean didIntroScroll;
    private PointF downPosition;

    // When set, move events are ignored and no click is detected on release
    private boolean isIgnoringAnyMoveEvents;

    public GraphController(FragmentContext fragmentContext, List<MeasurementPoint> measurements, MeasurementConfigFactory.GraphDataConfig config, boolean hasDateText) {
        graphView = (GraphView) fragmentContext.findViewById(R.id.graph);
        
        graphData = new GraphData(fragmentContext, measurements, config, hasDateText);
        // Without a later setScrollToMeasurementPoint call, the intro scroll targets the last
        // measurement.
        scrollToMeasurementPoint = graphData.getLastMeasurementPoint();
        pageCount = graphData.getMonthSpanned();

        // The graph view needs a reference to know how to forward input events
        graphView.setController(this);

        // Initialize the graph's UI components
        scroller = new GraphViewScroller(graphView, this);
        markerBubble = new MarkerBubble(graphView, hasDateText);

        downPosition = new PointF(0, 0);

        didIntroScroll = false;
        isInteractionEnabled = true;
    }

    public void onClick(MotionEvent event) {
        final float screenX = event.getX();
        // Converts the touch to content coordinates. A touch at 120 with scrollX 400 becomes x
        // 520; y is used unchanged.
        final float x = graphView.getScrollX() + screenX;
        final float y = event.getY();

        Dot dot = graphData.getClosestDotToPosition(x,y);
        if (null == dot) {
            return;
        }
        selectedDot = dot;

        markerBubble.moveTo(dot, MarkerBubble.Speed.FAST);
        // Centers the dot. A dot at x 1500 with halfWidth 360 scrolls to 1140.
        scroller.slowScrollTo(dot.getX() - halfWidth);
        graphView.invalidate();
    }

    public void computeScroll() {
        this.scroller.computeScroll();
    }

    public void doIntroScroll() {
        if (scrollToMeasurementPoint != null) {
            Dot dot = graphData.getDotForMeasurementPoint(scrollToMeasurementPoint);
            // Falls back to the last measurement's dot when the target has no dot among the
            // current dots.
            if (dot == null) {
                dot = graphData.getDotForMeasurementPoint(graphData.getLastMeasurementPoint());
            }
            int x = dot.getX();
            // Jumps so the dot sits at the right edge, then animates toward center. For dot x 2000
            // and width 720, it jumps to 1280, then slow-scrolls to 1640.
            graphView.scrollTo(x - graphView.getWidth(), 0);
            slowScrollTo(dot);
            selectedDot = dot;
            markerBubble.moveTo(dot, MarkerBubble.Speed.FAST);
            didIntroScroll = true;
        }
    }

    public void configureDisplayWindowAround(MeasurementPoint measurementPoint, Long msxTimeBefore, Long maxTimeAfter) {
        // Both offsets are unboxed here, so null arguments throw.
        Long start = measurementPoint.time - msxTimeBefore;
        Long end = measurementPoint.time + maxTimeAfter;

        graphData.updateDotsBetween(start, end);
    }

    public void configureTrendLine(Rect graphDrawArea) {
        graphData.configureTrendLine(graphDrawArea);
    }

    void slowScrollTo(Dot dot) {
        this.scroller.slowScrollTo(dot.getX() - halfWidth);
    }

    public void drawMarkerBubble(Canvas canvas) {
        this.markerBubble.draw(canvas);
    }

    public Dot getSelectedDot() {
        return selectedDot;
    }

    void updateDotsBasedOnSizeOfGraphView(Rect graphDrawArea) {
        // Recomputed on every call, even when the draw area is unchanged.
        halfWidth = graphView.getWidth() / 2;

        // The first call always updates, since currentDrawAreaRect starts null.
        if (!graphDrawArea.equals(currentDrawAreaRect)) {
            currentDrawAreaRect = graphDrawArea;
            graphData.updateDots(currentDrawAreaRect);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isInteractionEnabled) {
            return false;
        } else {
            final int actionMasked = event.getAction();
            if (MotionEvent.ACTION_DOWN == actionMasked) {
                // Stop any in-progress animations
                scroller.finishScrolling();

                downPosition.set(event.getX(), event.getY());
                xScrollValueWhenDownEventHappened = graphView.getScrollX();

                // Returning true on down makes Android deliver the later move and up events to
                // this view.
                return true;
            } else if (MotionEvent.ACTION_UP == actionMasked) {
                // A fling takes priority; the click test runs only when no fling started.
                boolean wasFlingStarted = scroller.maybeStartAFlingScroll(event, downPosition);

                if (!wasFlingStarted) {
                    if (GraphViewUtils.movedForAShortMoment(event) &&
                            GraphViewUtils.movedAShortDistance(event.getX(), downPosition.x) &&
                            !isIgnoringAnyMoveEvents) {
                        onClick(event);
                    }
                }
                // Reset on every release.
                isIgnoringAnyMoveEvents = false;

                return true;
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                if (!isIgnoringAnyMoveEvents) {
                    onMoveEvent(event);
                }
                return true;
            }
        }

        // Any other action, such as cancel, is reported as unhandled.
        return false;
    }

    private void onMoveEvent(MotionEvent ev) {
        // Truncated to int. With a press at 300, scroll 500, and the finger now at 220, the delta
        // is -80 and the unbounded scroll is 580.
        final int xDeltaSincePressed = (int) (ev.getX() - downPosition.x);
        final int unboundedScrollX = xScrollValueWhenDownEventHappened - xDeltaSincePressed;

        final int scrollX = clampToHorizontalScrollRange(unboundedScrollX);
        graphView.scrollTo(scrollX, 0);

        // Read back after scrollTo, so it reflects the clamped scroll.
        final int centerX = graphView.getScrollX() + halfWidth;
        final Dot closestDotInTheXPlane = graphData.getClosestDotInXDirection(centerX);

        // If the nearest dot is not close enough to snap, the previous selection stays.
        if (selectedDot != closestDotInTheXPlane) {
            if (GraphViewUtils.isCloseEnoughToSnap(closestDotInTheXPlane, halfWidth, graphView.getScrollX())) {
                selectedDot = closestDotInTheXPlane;
                markerBubble.moveTo(closestDotInTheXPlane, MarkerBubble.Speed.MEDIUM);
            }
        }
    }

    /**
     * With width 720 and pageCount 3, the maximum is 2160; -50 becomes 0 and 3000 becomes 2160.
     */
    public int clampToHorizontalScrollRange(int x){
        final int minimumXScroll = 0;
        final int maximumXScroll = getMaxHorizontalScrollValue();

        final int clampedScroll = Math.max(
                minimumXScroll,
                Math.min(x, maximumXScroll)
        );

        return clampedScroll;
    }

    public int getMaxHorizontalScrollValue(){
        return graphView.getWidth() * pageCount;
    }

    public void afterGraphViewLayout() {
        if (!didIntroScroll) {
            doIntroScroll();
            // Set even when doIntroScroll did nothing because there was no target, so the intro is
            // never retried.
            didIntroScroll = true;
        }
    }

    public long getBeginningOfFirstMonth() {
        return graphData.getBeginningOfFirstMonth();
    }

    // allow to change GraphView's parameters from outside

    public void setBackdropEnabled(boolean value) {
        graphView.setBackdropEnabled(value);
    }

    public void setYAxisEnabled(boolean value) {
        graphView.setYAxisEnabled(value);
    }

    public void setInteractionEnabled(boolean value) {
        // While false, onTouchEvent returns false for every event.
        isInteractionEnabled = value;
    }

    public void setScrollToMeasurementPoint(MeasurementPoint scrollToMeasurementPoint) {
        // Only affects the intro scroll if set before it runs, since that scroll runs once.
        this.scrollToMeasurementPoint = scrollToMeasurementPoint;
    }

    public void recycleBitmaps() {
        graphView.recycleBitmaps();
    }

    public GraphData getGraphData() {
        return graphData;
    }
}
