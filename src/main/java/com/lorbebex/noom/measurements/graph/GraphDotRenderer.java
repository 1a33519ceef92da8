/*
 * Draws every dot from the graph data as a filled circle inside a contrasting ring.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorbebex.common.android.uiutils.CanvasDrawingUtils;
import com.lorbebex.resources.R;

public class GraphDotRenderer {

    private final GraphData graphData;

    private final float dotsRadius;
    private final float dotBorderRadius;
    private final Paint dotColor;
    private final Paint dotBorderColor;

    public GraphDotRenderer(Context context, GraphData graphData) {
        this.graphData = graphData;

        Resources res = context.getResources();

        dotsRadius = res.getDimension(R.dimen.measurement_graph_dot_radius);
        dotBorderRadius = res.getDimension(R.dimen.measurement_graph_dot_border_radius);
        dotColor = CanvasDrawingUtils.createPaintWithColor(res, R.color.grey_50);
        dotBorderColor = CanvasDrawingUtils.createPaintWithColor(res, R.color.white);
    }

    /**
     * The dots list is read on every draw, so it shows the latest updateDots. The larger border
     * circle goes first so the fill circle covers its centre, leaving a ring dotBorderRadius wide.
     */
    public void draw(Canvas canvas) {
        for (Dot dot : graphData.getDots()) {
            canvas.drawCircle(dot.getX(), dot.getY(), dotsRadius + dotBorderRadius, dotBorderColor);
            canvas.drawCircle(dot.getX(), dot.getY(), dotsRadius, dotColor);
        }
    }

}
