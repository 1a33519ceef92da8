/*
 * Draws the highlight for the selected graph dot as two circles at the dot's position: a white
 * circle of strokeRadius, then a primary-color circle of radius on top. The goal value is read
 * once from the graph config at construction. The marker is skipped when the caller marks the dot
 * as the actual last one and its value equals that goal.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorbebex.common.android.uiutils.CanvasDrawingUtils;
import com.lorbebex.resources.R;

public class DotMarkersRenderer {

    /**
     * Copied as a float at construction, so later changes to the config's goal value are not seen
     * here.
     */
    private float weightLossGoalInKg;
    public final Paint paintSelectedDot;
    private final float radius;

    // Stroke drawn around the dot
    public final Paint strokePaintSelectedDot;

    private final float strokeRadius;

    public DotMarkersRenderer(Context context, GraphData graphData) {
        weightLossGoalInKg = graphData.getConfig().getMetricGoalValue();
        Resources resources = context.getResources();
        paintSelectedDot = CanvasDrawingUtils.createPaintWithColor(resources, R.color.primary_color);
        radius = resources.getDimension(R.dimen.measurement_graph_selected_dot_radius);
        strokePaintSelectedDot = CanvasDrawingUtils.createPaintWithColor(resources, R.color.white);
        strokeRadius = resources.getDimension(R.dimen.measurement_graph_selected_dot_stroke_radius);
    }

    public void drawSelectionMarker(Canvas canvas, Dot selectedDot, boolean actualLastDot) {
        // Exact float equality. With a goal of 70.0, a last dot at 70.0 draws nothing, while one
        // at 70.1 draws the marker.
        if (actualLastDot && selectedDot.getValue() == weightLossGoalInKg) {
            // no marker for the last dot when it sits at the goal value
        } else {
            drawMarkerDot(canvas, selectedDot);
        }
    }

    private void drawMarkerDot(Canvas canvas, Dot dot) {
        // A null dot draws nothing.
        if (dot != null) {
            // The white circle is drawn first so the fill circle paints over it; only the part of
            // the white circle beyond radius stays visible.
            canvas.drawCircle(dot.getX(), dot.getY(), strokeRadius, strokePaintSelectedDot);
            canvas.drawCircle(dot.getX(), dot.getY(), radius, paintSelectedDot);
        }
    }
}
