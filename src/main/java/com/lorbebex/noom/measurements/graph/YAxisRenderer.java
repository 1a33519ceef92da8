package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.solveren.android.common.DensityUtils;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.noom.measurements.MeasurementConfigFactory;
import com.lorbebex.resources.R;

/**
 * Used to draw the y-axis (vertical ticks and values).
 *
 * The axis' ticks are embedded in a "fade out" effect to allow it to "fade in" over the graph, without hiding it
 * completely.
 */
public class YAxisRenderer {

    /**
     * Candidate tick steps in displayed units, tried from smallest to largest.
     */
    private static float[] INCREMENTS = new float[] { 1f, 2f, 5f, 10f, 20f, 50f };

    private static int MIN_NUM_TICKS = 5;

    private static int MAX_NUM_TICKS = 8;

    /**
     * Pixel sizes are computed once, from dp, when the class loads.
     */
    private static float TICK_WIDTH = DensityUtils.dipToPx(7);

    private static float TEXT_LEFT_OFFSET = DensityUtils.dipToPx(8);

    /**
     * The tick starts 4 dp past the end of its label (see lineOffset).
     */
    private static float TICK_LEFT_OFFSET = TEXT_LEFT_OFFSET + DensityUtils.dipToPx(4);

    private static float FADING_EDGE_WIDTH = DensityUtils.dipToPx(100);

    private GraphData graphData;
    private Rect graphDrawArea;

    private Resources resources;

    private Paint backgroundPaint;
    private Paint tickPaint;
    private Paint textPaint;

    public YAxisRenderer(Context context, GraphData graphData, Rect graphDrawArea) {
        this.graphData = graphData;
        this.graphDrawArea = graphDrawArea;

        this.resources = context.getResources();

        final int ladyGreyColor = resources.getColor(R.color.grey_light);

        backgroundPaint = new Paint();

        tickPaint = new Paint();
        tickPaint.setColor(ladyGreyColor);
        tickPaint.setStrokeWidth(1);


        textPaint = new Paint();
        textPaint.setColor(ladyGreyColor);

        // Convert sp to pixels, based on the display density (including user-defined font scale).
        float textSizeInPx = context.getResources().getDimension(R.dimen.font_size_xsmall);
        textPaint.setTextSize(textSizeInPx);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), CustomFont.REGULAR.getPath()));
        textPaint.setAntiAlias(true);
    }

    public void draw(Canvas canvas, int xPos) {
        // "measurement" values are in measurement units (not screen pixels)
        // "tick" values are in displayed units
        final float increment;
        final float minTick;
        final float maxTick;

        // Top of the visible range is the bottom plus the span.
        final float maxMeasurement = graphData.getMinScreenMeasurement() + graphData.getYMeasurementSpan();
        final float minMeasurement = graphData.getMinScreenMeasurement();

        final MeasurementConfigFactory.GraphDataConfig config = graphData.getConfig();

        float tmpIncrement = 0, tmpMinTick = 0, tmpMaxTick = 0;
        // Takes the first increment that gives 5 to 8 ticks. If none does, 50 is used. Example:
        // for a range of 61.3 to 74.8, step 1 gives 13 ticks, while step 2 gives 60 to 74, which
        // is 7 ticks, so 2 is chosen.
        for (float i : INCREMENTS) {
            tmpIncrement = i;
            // Casting to int truncates toward zero, so positive values round down to a multiple of
            // the increment.
            tmpMinTick = (int) (config.getDisplayValue(minMeasurement) / i) * i;
            tmpMaxTick = (int) (config.getDisplayValue(maxMeasurement) / i) * i;
            int numTicks = (int)((tmpMaxTick - tmpMinTick) / i);

            if (numTicks >= MIN_NUM_TICKS && numTicks <= MAX_NUM_TICKS) {
                break;
            }
        }

        // these values are the result of the last iteration of the loop above
        increment = tmpIncrement;
        minTick = tmpMinTick;
        maxTick = tmpMaxTick;


        // Opaque white up to 40% of FADING_EDGE_WIDTH, then fading to transparent, so the graph
        // shows through toward the right.
        final LinearGradient gradient = new LinearGradient(xPos, 0, xPos + FADING_EDGE_WIDTH, 0, new int [] {resources.getColor(R.color.white), resources.getColor(R.color.transparent_white)}, new float [] {.4f, 1}, Shader.TileMode.REPEAT);
        backgroundPaint.setShader(gradient);

        canvas.drawRect(xPos, 0, FADING_EDGE_WIDTH + xPos, canvas.getHeight(), backgroundPaint);

        float displayTickPos = minTick;
        while (displayTickPos <= maxTick) {
            // Each tick is chosen in displayed units and converted back to measurement units for
            // placement and labeling.
            final float measurementTickPos = config.getMeasurementValue(displayTickPos);
            float pixelTickPos = graphData.mapMeasurementToVerticalRange(measurementTickPos);
            // convert to pixels from the bottom of the graph area:
            pixelTickPos = graphDrawArea.height() - pixelTickPos;

            String text = config.getDisplayedValue(measurementTickPos);

            // to calculate the bounds of the text - so we can center it vertically:
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Puts the baseline half the text height below the tick, which centers the label on
            // it.
            float textYPos = pixelTickPos + textBounds.height() / 2;

            // The tick follows its label, so its x depends on the label's width.
            float lineOffset = textBounds.width() + TICK_LEFT_OFFSET;
            canvas.drawLine(xPos + lineOffset, pixelTickPos, xPos + lineOffset + TICK_WIDTH, pixelTickPos, tickPaint);
            canvas.drawText(text, xPos + TEXT_LEFT_OFFSET, textYPos, textPaint);

            displayTickPos = displayTickPos += increment;
        }
    }

}
