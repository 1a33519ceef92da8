/*
 * Paints a graph's horizontal axis along the top edge of the data rectangle, projected to pixels
 * through GraphProjection. onDraw draws the axis line, then six evenly spaced tick marks with
 * their values, then a unit label beside the right end. Values are shown as minutes with tens of
 * seconds for TIME data, or as a short date plus year for DATE data. All text shares one Paint,
 * and each drawing step sets its own text size before drawing.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.common.ViewUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

/** Paints the X Axis for graphs, including the marks, label and values. */
public class XAxisPainter {
    /**
     * Five steps give six ticks, because the loop includes both ends.
     */
    private static final int NUMBER_OF_VALUES = 5;
    private static final int MARK_LENGTH = 8;
    private static final int DISTANCE_FROM_AXIS_TO_NUMBER = 20;
    private static final int TEXT_SHIFT_X_FOR_TIME_VALUES = 7;
    private static final int TEXT_SHIFT_X_FOR_DATE_VALUES = 7;

    private final Context context;
    private final Paint paint;
    private final GraphData.XType dataType;

    public XAxisPainter(Context context, GraphData.XType dataType) {
        this.context = context;
        this.paint = GraphUtils.createStandardAxisPaint();
        this.dataType = dataType;
    }

    /** Does the painting of the x axis. */
    public void onDraw(Canvas canvas, GraphProjection graphProjection) {
        RectF dataRect = graphProjection.getDataRect();
        Point startPixel = graphProjection.toPixel(dataRect.left, dataRect.top);
        Point stopPixel = graphProjection.toPixel(dataRect.right, dataRect.top);

        GraphUtils.drawLineBetweenPoints(canvas, paint, startPixel, stopPixel);
        drawAxisValuesWithMarks(canvas, dataRect, startPixel, stopPixel);
        drawAxisLabel(canvas, stopPixel);
    }

    /** Draws the axis values (viz. data values) on the axis. */
    private void drawAxisValuesWithMarks(Canvas canvas, RectF dataRect, Point startPixel, Point stopPixel) {
        // Integer division drops the remainder, so the last tick can fall a few pixels short of
        // stopPixel. For example, a width of 303 px gives 60 px per step and a last tick at 300.
        int pixelsPerStep = (stopPixel.x - startPixel.x) / NUMBER_OF_VALUES;
        float dataUnitsPerStep = (dataRect.width() / NUMBER_OF_VALUES);

        for (int i = 0; i <= NUMBER_OF_VALUES; i++) {
            int currentMarkXPos = startPixel.x + i * pixelsPerStep;
            float currentDataValue = dataRect.left + i * dataUnitsPerStep;
            // Canvas y grows downward, so each tick runs MARK_LENGTH pixels below the axis line.
            canvas.drawLine(currentMarkXPos, startPixel.y+ MARK_LENGTH, currentMarkXPos, startPixel.y, paint);
            drawValueText(currentDataValue, canvas, currentMarkXPos, startPixel.y);
        }
    }

    private void drawValueText(float xValue, Canvas canvas, int axisMarkX, int axisMarkY) {
        // A type other than TIME or DATE triggers the debug assertion and draws no text.
        switch (dataType) {
        case TIME:
            drawTimeValueText(xValue, canvas, axisMarkX, axisMarkY);
            break;
        case DATE:
            drawDateValueText(xValue, canvas, axisMarkX, axisMarkY);
            break;
        default:
            DebugUtils.assertError();
        }
    }

    /** Draws the text of the different values. */
    private void drawTimeValueText(float xValue, Canvas canvas, int axisMarkX, int axisMarkY) {
        // Shifts the text left of the tick so that it sits roughly centred under it.
        int xTextPosX = axisMarkX - TEXT_SHIFT_X_FOR_TIME_VALUES;
        int xTextPosY = axisMarkY + DISTANCE_FROM_AXIS_TO_NUMBER;

        // xValue is in seconds. For example, 125.4 rounds to 130, which gives 2 minutes.
        int minutes = (Math.round(xValue/10) * 10) / 60;
        String minuteString = Integer.toString(minutes);

        // The width of the minutes text positions the seconds text directly to its right.
        float primaryXLength = ViewUtils.getPixelWidth(minuteString);

        // The minutes are drawn larger than the seconds that follow at size 10.
        paint.setTextSize(15);
        canvas.drawText(minuteString, xTextPosX, xTextPosY, paint);

        // Do some rounding, then do the seconds.
        int timeInSecondsRounded = Math.round(xValue/10) * 10;
        int secondsTensPlaceDigit = (timeInSecondsRounded % 60) / 10;
        StringBuilder builder = new StringBuilder(":");
        builder.append(Integer.toString(secondsTensPlaceDigit)).append("0");
        String secondString = builder.toString();

        paint.setTextSize(10);
        canvas.drawText(secondString, xTextPosX + primaryXLength, xTextPosY, paint);
    }

    /** Draws the text of the different values. */
    private void drawDateValueText(float xValue, Canvas canvas, int axisMarkX, int axisMarkY) {
        int xTextPosX = axisMarkX - TEXT_SHIFT_X_FOR_DATE_VALUES;
        int xTextPosY = axisMarkY + DISTANCE_FROM_AXIS_TO_NUMBER;

        // The float value is truncated to a long before being formatted by TimeUtils.
        String date = TimeUtils.getShortDateString((long)xValue);

        float primaryXLength = ViewUtils.getPixelWidth(date);

        paint.setTextSize(12);
        canvas.drawText(date, xTextPosX, xTextPosY, paint);

        // The year follows the date after a slash and is drawn smaller, at size 8.
        String year = "/" + TimeUtils.getShortYearString((long)xValue);

        paint.setTextSize(8);
        canvas.drawText(year, xTextPosX + primaryXLength, xTextPosY, paint);
    }

    /** Draws the axis label, ex Minutes or Date. */
    private void drawAxisLabel(Canvas canvas, Point endOfAxisPos) {
        paint.setTextSize(14);

        // Stays empty if the type is unhandled, so nothing visible is drawn.
        String label ="";
        switch (dataType) {
        case TIME:
            label = context.getString(R.string.abbreviated_unit_minute);
            break;
        case DATE:
            label = context.getString(R.string.unit_date);
            break;
        default:
            DebugUtils.assertError();
        }

        // Places the label 32 dip, converted to pixels, below the right end of the axis.
        canvas.drawText(label, endOfAxisPos.x, endOfAxisPos.y + DensityUtils.dipYToPx(32), paint);
    }
}
