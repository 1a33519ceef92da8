/*
 * Static helpers for the graph's touch handling and drawing. Some decide what kind of touch a
 * gesture was: a tap by distance or by duration, a tap near the view's edges, or a dot near enough
 * to snap to. The others draw a polyline with a filled circle at each vertex, so the circles hide
 * the joints where segments meet.
 */
package com.lorbebex.noom.measurements.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.solveren.android.common.DensityUtils;

import java.util.List;

public class GraphViewUtils
{

    public  static final float MAX_DIST_TO_COUNT_AS_CLICK_ON_DOT_IN_DIP = 40;
    private static final float MAX_DISTANCE_MOVED_TO_STILL_COUNT_AS_A_CLICK = 30;

    public static boolean isCloseEnoughToSnap(Dot closestDot, int halfScreenWidth, int scrollX)
    {
        if (closestDot == null) {
            return false;
        }

        // The centre of the visible area in content coordinates is scrollX + halfScreenWidth; for
        // half width 500, scrollX 1000 and a dot at x 1200 the distance is 300, not under 250, so
        // there is no snap.
        final int distanceFromScrollCenter = Math.abs(closestDot.getX() - halfScreenWidth - scrollX);
        return distanceFromScrollCenter < halfScreenWidth / 2;
    }

    public static boolean movedAShortDistance(float x, float startingX)
    {
        // The 30 dip limit is converted to pixels on each call, so it follows the screen density.
        final float maxDistanceToBeAClick = DensityUtils.dipToPx(MAX_DISTANCE_MOVED_TO_STILL_COUNT_AS_A_CLICK);
        return Math.abs(startingX - x) < maxDistanceToBeAClick;
    }

    public static boolean movedForAShortMoment(MotionEvent upEvent)
    {
        final long eventDuration = upEvent.getEventTime() - upEvent.getDownTime();
        // Only the time between the down and up events counts; 150 ms or more is not a short tap.
        return eventDuration < 150;
    }

    public static boolean isCloseToEdgesOfView(float x, int halfViewWidth)
    {
        final float distanceFromCenter = Math.abs(x - halfViewWidth);
        // Integer division: for half width 500 the limit is 166, so x 700 (200 from centre) counts
        // as near an edge.
        final float minEdgeDistanceToFaceCheck = (halfViewWidth / 3);
        return distanceFromCenter > minEdgeDistanceToFaceCheck;
    }

    public static void drawLine(Canvas canvas, List<Dot> dotPoints, Paint linePaint,
                                Paint backgroundColorFill, float dotRadius)
    {
        // An empty list gives -1, which skips both the loop and the final circle; a single dot
        // gives no lines and one circle.
        int lineCount = dotPoints.size() - 1;
        for (int i = 0; i < lineCount; i++) {
            Point leftDotPosition = dotPoints.get(i).position;
            Point rightDotPosition = dotPoints.get(i + 1).position;

            // Each vertex circle is drawn after the lines that touch it, because the line leaving
            // dot i+1 is drawn before that dot's circle, so the circles cover the line ends.
            drawLineWithOneDot(canvas, leftDotPosition, rightDotPosition, linePaint, backgroundColorFill, dotRadius);
        }

        // The last dot gets no circle inside the loop, so it is drawn here; unlike
        // drawLineOfPoints, this version does not check the fill paint for null.
        if (lineCount >= 0) {
            Point lastDotPosition = dotPoints.get(lineCount).position;
            canvas.drawCircle(lastDotPosition.x, lastDotPosition.y, dotRadius, backgroundColorFill);
        }
    }

    public static void drawLineOfPoints(Canvas canvas, List<Point> dotPoints, Paint linePaint,
                                        Paint backgroundColorFill, float dotRadius)
    {
        int lineCount = dotPoints.size() - 1;
        for (int i = 0; i < lineCount; i++) {
            Point leftDotPosition = dotPoints.get(i);
            Point rightDotPosition = dotPoints.get(i + 1);

            drawLineWithOneDot(canvas, leftDotPosition, rightDotPosition, linePaint,
                backgroundColorFill, dotRadius);
        }

        // A null fill paint draws a plain polyline with no vertex circles.
        if (backgroundColorFill != null && lineCount >= 0) {
            Point lastDotPosition = dotPoints.get(lineCount);
            canvas.drawCircle(lastDotPosition.x, lastDotPosition.y, dotRadius, backgroundColorFill);
        }
    }

    private static void drawLineWithOneDot(Canvas canvas, Point leftDotPosition, Point rightDotPosition, Paint linePaint,
                                           Paint backgroundColorFill, float dotRadius)
    {
        canvas.drawLine(leftDotPosition.x, leftDotPosition.y, rightDotPosition.x, rightDotPosition.y, linePaint);

        if (backgroundColorFill != null) {
            canvas.drawCircle(leftDotPosition.x, leftDotPosition.y, dotRadius, backgroundColorFill);
        }
    }
}
