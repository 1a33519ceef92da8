/*
 * Draws a dashed line from the trend line at the last weigh-in toward the goal dot. All geometry
 * is fixed in the constructor, which reads the dots, the goal dot and the trend interpolator. So
 * updateDots and configureTrendLine must already have run, and there must be at least one dot and
 * a goal dot.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lorbebex.common.android.uiutils.CanvasDrawingUtils;
import com.lorbebex.resources.R;

import java.util.List;

public class GraphGoalLineRenderer {

    private final Paint goalLinePaint;
    private final PointF startPoint;
    private GraphData graphData;
    private final float thickness;
    private final float dashGap;
    private final PointF endPoint;

    public GraphGoalLineRenderer(Context context, GraphData graphData, Rect graphDrawArea) {
        this.graphData = graphData;

        Resources res = context.getResources();
        thickness = res.getDimension(R.dimen.measurement_graph_trendline_width);
        dashGap = res.getDimension(R.dimen.measurement_graph_goalline_gap);
        float dashWidth = dashGap / 2f;

        goalLinePaint = CanvasDrawingUtils.createPaintWithColor(res, R.color.primary_color);
        goalLinePaint.setDither(true);
        goalLinePaint.setStyle(Paint.Style.STROKE);
        goalLinePaint.setStrokeWidth(thickness);

        Path dash = new Path();
        // One dash is a rectangle half the gap long and the line's thickness tall, centred on the
        // path. It is stamped every gap plus dash width, e.g. a gap of 12 gives 6 px dashes 18 px
        // apart.
        dash.addRect(0, -1 * thickness / 2f, dashWidth, thickness / 2f, Path.Direction.CW);

        goalLinePaint.setPathEffect(new PathDashPathEffect(dash, dashGap + dashWidth, 0,
                PathDashPathEffect.Style.TRANSLATE));

        List<Dot> dots = graphData.getDots();
        Dot lastWeighInDot = dots.get(dots.size() - 1);
        Dot goalDot = graphData.getGoalDot();

        GraphTrendlineInterpolator interpolator = graphData.getTrendlineInterpolator();
        // The line starts at the smoothed trend value rather than the raw dot, so it continues
        // from the trend line.
        startPoint = new PointF(lastWeighInDot.getX(), interpolator.interpolate(lastWeighInDot.getX()));

        // For a cut-off goal, the line through the last weigh-in dot and the goal dot is evaluated
        // at the right edge of the last month page, so the line stops where the graph ends.
        if (graphData.isGoalIsCutOff()) {
            float slope = (float) (lastWeighInDot.getY() - goalDot.getY()) / (lastWeighInDot.getX() - goalDot.getX());
            float yIntercept = lastWeighInDot.getY() - lastWeighInDot.getX() * slope;
            float cutOffX = (graphData.getMonthSpanned() + 1) * graphDrawArea.width();
            endPoint = new PointF(cutOffX, slope * cutOffX + yIntercept);
        } else {
            endPoint = new PointF(goalDot.getX(), goalDot.getY());
        }
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn when the line would run leftward or have zero length.
        if (graphData.getGoalDot() != null && !(startPoint.x >= endPoint.x)) {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, goalLinePaint);
        }
    }

}
