/*
 * Builds the trend line once, in the constructor, by sampling the graph data's trendline
 * interpolator at every integer x from the first dot to the last dot. It caches the result as a
 * Path and strokes that same path on each draw call. The stroke uses the primary color, the
 * trendline width dimension, round caps and anti-aliasing.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.lorbebex.common.android.uiutils.CanvasDrawingUtils;
import com.lorbebex.resources.R;

import java.util.List;

public class GraphTrendLineRenderer
{
  private final GraphData graphData;

  private Path trendlinePath;
  private final Paint trendlinePaint;


  private final float thickness;

  public GraphTrendLineRenderer(Context context, GraphData graphData)
  {
    this.graphData = graphData;

    Resources r = context.getResources();
    thickness = r.getDimension(R.dimen.measurement_graph_trendline_width);

    trendlinePaint = CanvasDrawingUtils.createPaintWithColor(r, R.color.primary_color);

    trendlinePaint.setAntiAlias(true);
    trendlinePaint.setDither(true);
    trendlinePaint.setStyle(Paint.Style.STROKE);
    trendlinePaint.setStrokeWidth(thickness);
    trendlinePaint.setStrokeCap(Paint.Cap.ROUND);

    // The path is computed only here, so a change to the dots or the interpolator shows up only
    // when a new renderer is built.
    trendlinePath = getTrendlinePath(graphData.getDots());
  }

  private Path getTrendlinePath(List<Dot> dots)
  {
    final GraphTrendlineInterpolator interpolator = graphData.getTrendlineInterpolator();
    final Path result = new Path();

    // Requires at least one dot, because get(0) on an empty list throws; the first and last dots
    // are taken as the x range, so the list is expected to be in ascending x order.
    Dot startDot = dots.get(0);
    Dot endDot = dots.get(dots.size() - 1);
    int x = startDot.getX();
    float y = interpolator.interpolate(x);
    result.moveTo(x, y);
    int finalX = endDot.getX();
    // Adds one segment per pixel: for start x 10 and end x 13, the path moves to 10 and then draws
    // lines to 11, 12 and 13; if the end is not right of the start, the path is a single point.
    while (x < finalX) {
      x++;
      y = interpolator.interpolate(x);
      result.lineTo(x, y);
    }

    return result;
  }

  public void draw(Canvas canvas)
  {
    canvas.drawPath(trendlinePath, trendlinePaint);
  }
}
