/*
 * Draws the grey line joining the graph's dots in list order. The dot list is fetched from the
 * shared GraphData on every draw, so the line follows any update to the dots. Each segment runs
 * from the previously visited dot to the current one.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorbebex.common.android.uiutils.CanvasDrawingUtils;
import com.lorbebex.resources.R;

import java.util.List;

// Class responsible for rendering the connecting line portion of the graph that connects all dots
public class GraphConnectingLineRenderer {

    private final GraphData graphData;
    private final float thickness;
    private final Paint lineColor;

    public GraphConnectingLineRenderer(Context context, GraphData graphData){
        this.graphData = graphData;
        Resources resources = context.getResources();
        thickness = resources.getDimension(R.dimen.measurement_graph_line_stroke_width);
        lineColor = CanvasDrawingUtils.createPaintWithColor(resources, R.color.grey_50);
        // The same Paint carries both the color and the stroke width taken from the dimension
        // resource.
        lineColor.setStrokeWidth(thickness);
    }

    public void draw(Canvas canvas){
        List<Dot> dots = graphData.getDots();

        // With zero or one dot there is no pair to join.
        if (dots.size() < 2) {
            return;
        }

        // Draws the actual connecting lines between two dots
        Dot lastDot = dots.get(0);
        // lastDot starts as the first dot, so the first pass joins it to itself. With three dots
        // the segments drawn are (0,0), (0,1) and (1,2).
        for (Dot dot : dots) {
            // When the previous entry is null, the segment leading out of it is not drawn.
            if (lastDot != null) {
                canvas.drawLine(lastDot.getX(), lastDot.getY(), dot.getX(), dot.getY(), lineColor);
            }
            lastDot = dot;
        }
    }
}
