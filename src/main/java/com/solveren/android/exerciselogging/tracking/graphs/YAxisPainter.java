/*
 * Paints a graph's vertical axis along the left edge of the data rectangle, from its top edge to
 * its bottom edge in data coordinates, as projected by GraphProjection. Tick pixels step up the
 * screen while the data value grows from dataRect.top, so larger values appear higher. Tick text
 * is either speed, shown as a whole number in km/h or mph, or weight, shown with one decimal in kg
 * or pounds. The unit setting is read again for every value and for the label, so a change shows
 * on the next draw. One Paint is shared, and its text size carries over between steps unless a
 * step resets it.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.utils.Utils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.unitConversion.SpeedConversionUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils;

/** Paints the Y Axis for graphs, including the marks, label and values. */
public class YAxisPainter {
    private static final int NUMBER_OF_VALUES = 5;
    private static final int MARK_LENGTH = 8;
    private static final int DISTANCE_FROM_AXIS_TO_NUMBER = 20;

    private final Context context;
    private final UserSettings userSettings;
    private final Paint paint;
    private final GraphData.YType dataType;

    public YAxisPainter(Context context, GraphData.YType dataType) {
        this.context = context;
        this.userSettings = new UserSettings(context);
        this.paint = GraphUtils.createStandardAxisPaint();
        this.dataType = dataType;
    }

    /** Does the painting of the y axis. */
    public void onDraw(Canvas canvas, GraphProjection graphProjection) {
        RectF dataRect = graphProjection.getDataRect();
        Point startPixel = graphProjection.toPixel(dataRect.left, dataRect.top);
        Point stopPixel = graphProjection.toPixel(dataRect.left, dataRect.bottom);

        GraphUtils.drawLineBetweenPoints(canvas, paint, startPixel, stopPixel);
        drawAxisValuesWithMarks(canvas, dataRect, startPixel, stopPixel);
        drawAxisLabel(canvas, stopPixel);
    }

    /** Draws the axis values (viz. data values) on the axis. */
    private void drawAxisValuesWithMarks(Canvas canvas, RectF dataRect, Point startPixel, Point stopPixel) {
        // Set once per pass. If drawWeightText shrinks the size to 10, later ticks in the same
        // pass keep that size.
        paint.setTextSize(13);
        // The absolute value makes the step size independent of which endpoint has the larger
        // pixel y. Each tick is then placed by subtracting from startPixel.y, which moves it
        // upward.
        int pixelsPerStep = Math.abs(startPixel.y - stopPixel.y) / NUMBER_OF_VALUES;
        float dataUnitsPerStep = (dataRect.height() / NUMBER_OF_VALUES);

        for (int i = 0; i <= NUMBER_OF_VALUES; i++) {
            int currentMarkYPos = (startPixel.y - i * pixelsPerStep);
            float currentDataValue = dataRect.top + i * dataUnitsPerStep;
            // Each tick extends MARK_LENGTH pixels to the left of the axis.
            canvas.drawLine(startPixel.x - MARK_LENGTH, currentMarkYPos, startPixel.x, currentMarkYPos, paint);
            drawValueText(currentDataValue, canvas, startPixel.x, currentMarkYPos);
        }
    }

    /** Draws the text of the different values. */
    public void drawValueText(float yValue, Canvas canvas, int axisMarkX, int axisMarkY) {
        // Read for every tick, so the units can differ from the last draw without rebuilding the
        // painter.
        boolean displayingImperialUnits = userSettings.isDisplayingImperialUnits();
        switch (dataType) {
        case SPEED:
            drawSpeedText(yValue, canvas, axisMarkX, axisMarkY, displayingImperialUnits);
            break;
        case WEIGHT:
            drawWeightText(yValue, canvas, axisMarkX, axisMarkY, displayingImperialUnits);
            break;
        default:
            DebugUtils.assertError();
        }
    }

    private void drawSpeedText(float yValue, Canvas canvas, int axisMarkX, int axisMarkY, boolean displayingImperialUnits) {
        int xTextPos = axisMarkX - DISTANCE_FROM_AXIS_TO_NUMBER;
        // Moves the baseline down by half the text size so the number sits vertically centred on
        // the tick.
        int yTextPos = axisMarkY + (int) paint.getTextSize() / 2;
        // The cast to int truncates the converted speed, e.g. 12.9 is shown as "12".
        float valueToPrint = SpeedConversionUtils.convertToKmhOrMph(yValue, displayingImperialUnits);
        canvas.drawText(String.valueOf((int) valueToPrint), xTextPos, yTextPos, paint);
    }

    private void drawWeightText(float yValue, Canvas canvas, int axisMarkX, int axisMarkY, boolean displayingImperialUnits) {
        float valueToPrint = yValue;
        if (displayingImperialUnits) {
            valueToPrint = WeightConversionUtils.convertKilogramsToPounds(valueToPrint);
        }

        // This is a special case where we want to reduce the font size for big numbers.
        if (valueToPrint > 100) {
            paint.setTextSize(10);
        }
        int xTextPos = axisMarkX - DISTANCE_FROM_AXIS_TO_NUMBER;
        int yTextPos = axisMarkY + (int) paint.getTextSize() / 2;

        // Calculate the whole number and the decimal number separately.
        int wholePortion = (int)valueToPrint;
        // The decimal is truncated, not rounded. For 154.37: the whole portion is 154, (int)1543.7
        // is 1543, and 1543 % 10 is 3, giving "154.3".
        int decimal = (int)(valueToPrint * 10) % 10;
        StringBuilder builder = new StringBuilder();
        builder.append(wholePortion).append(".").append(decimal);
        String valueText = builder.toString();

        canvas.drawText(valueText, xTextPos, yTextPos, paint);
    }

    /** Draws the axis label, ex speed or weight units. */
    private void drawAxisLabel(Canvas canvas, Point endOfAxisPos) {
        paint.setTextSize(15);
        // Draws the label 13 dip, converted to pixels, above the pixel of the bottom data edge.
        canvas.drawText(getAxisText(), endOfAxisPos.x, endOfAxisPos.y - DensityUtils.dipYToPx(13), paint);
    }

    private String getAxisText() {
        boolean isImperial = userSettings.isDisplayingImperialUnits();
        // Remains empty for an unhandled type, after the debug assertion fires.
        String axisText = "";
        switch (dataType) {
        case SPEED:
            axisText = Utils.getPaceUnitsString(isImperial, context);
            break;
        case WEIGHT:
            axisText = Utils.getWeightUnitsString(isImperial, context);
            break;
        default:
            DebugUtils.assertError();
            break;
        }

        return axisText;
    }
}
