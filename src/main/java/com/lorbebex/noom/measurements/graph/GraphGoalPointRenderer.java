/*
 * Marks the goal on the graph with a bitmap, the goal value and a date or goal-reached label under
 * it. When the goal lies beyond the cut-off, it instead draws a white fade over the right end of
 * the graph. Texts, paints and the fade band are prepared once in the constructor, which needs a
 * non-null goal dot from an earlier updateDots. draw then picks the fade or the marker on each
 * call.
 */
package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.solveren.android.common.DensityUtils;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.uiutils.CanvasDrawingUtils;
import com.lorbebex.resources.R;

public class GraphGoalPointRenderer {

    /**
     * Width of the fade band at the right end of the graph.
     */
    private static float FADING_EDGE_WIDTH = DensityUtils.dipToPx(300);

    private final Bitmap goalImage;
    private final Paint dotColor;
    private final Paint weightTextPaint;
    private final Paint dateTextPaint;
    private final float textSpacing;
    private final String goalText;
    private String dateOrGreat;
    private final Paint fadePaint;
    private final float fadeRight;
    private final float fadeLeft;

    private final GraphData graphData;
    
    public GraphGoalPointRenderer(Context context, GraphData graphData, Rect graphDrawArea) {
        this.graphData = graphData;

        Resources res = context.getResources();

        goalImage = BitmapFactory.decodeResource(res, R.drawable.goal_point);
        dotColor = CanvasDrawingUtils.createPaintWithColor(res, R.color.primary_color);


        Typeface lightTypeFace = Typeface.createFromAsset(context.getAssets(), CustomFont.REGULAR.getPath());
        weightTextPaint = new Paint();
        weightTextPaint.setAntiAlias(true);
        weightTextPaint.setColor(res.getColor(R.color.primary_color));
        weightTextPaint.setTypeface(lightTypeFace);
        weightTextPaint.setTextSize(res.getDimension(R.dimen.font_size_small));
        weightTextPaint.setTextAlign(Paint.Align.CENTER);

        // Copies the value paint's font, colour and centring, then uses a smaller size for the
        // date line.
        dateTextPaint = new Paint(weightTextPaint);
        dateTextPaint.setTextSize(res.getDimension(R.dimen.font_size_xsmall));

        textSpacing = res.getDimension(R.dimen.spacing_xsmall);

        Dot goalDot = graphData.getGoalDot();

        goalText = goalDot.getMeasurementText();
        dateOrGreat = goalDot.getDate();
        // Once the goal is reached, the date is replaced by the goal-reached string.
        if (graphData.hasReachedGoal()) {
            dateOrGreat = res.getString(R.string.goal_reached_great);
        }

        fadePaint = new Paint();
        // Same right edge as the goal line's cut-off point: the end of the last month page.
        fadeRight = (graphData.getMonthSpanned() + 1) * graphDrawArea.width();
        fadeLeft = fadeRight - FADING_EDGE_WIDTH;
        // Transparent up to 40% of the band, then blending to white at its right edge.
        LinearGradient gradient = new LinearGradient(fadeLeft, 0, fadeRight, 0, new int[] {
                res.getColor(R.color.transparent_white), res.getColor(R.color.white)
        }, new float[] { .4f, 1f }, Shader.TileMode.REPEAT);
        fadePaint.setShader(gradient);
    }

    public void draw(Canvas canvas) {
        Dot goalDot = graphData.getGoalDot();
        // A cut-off goal lies beyond the drawn range, so only the fade is drawn and the goal
        // itself is not marked.
        if (graphData.isGoalIsCutOff()) {
            canvas.drawRect(fadeLeft, 0, fadeRight, canvas.getHeight(), fadePaint);
        } else if (goalDot != null) {
            int adjustmentForStarCenter = (int) DensityUtils.dipToPx(3);
            int x = goalDot.getX();
            float y = goalDot.getY();
            int left = goalDot.getX() - goalImage.getWidth() / 2;
            // The bitmap is centred on the dot, then raised by 3 dp.
            float top = y - goalImage.getHeight() / 2 - adjustmentForStarCenter;
            canvas.drawBitmap(goalImage, left, top, dotColor);

            // Baselines stack below the dot: the value at the dot's y plus the image height, and
            // the date one text size plus spacing lower, both centred on x by the paint's
            // alignment.
            canvas.drawText(goalText, x, goalImage.getHeight() + y, weightTextPaint);
            canvas.drawText(dateOrGreat, x, goalImage.getHeight() + y + weightTextPaint.getTextSize() + textSpacing, dateTextPaint);
        }
    }
}
