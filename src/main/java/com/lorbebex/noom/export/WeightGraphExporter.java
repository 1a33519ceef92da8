/*
 * Renders every stored weigh-in into a fixed 1200x400 bitmap and writes it to a file in a chosen
 * compression format. exportWeightGraphToImage opens the output stream and calls getWeightGraph,
 * which scans all weigh-ins once for weight and date bounds and pads the weight range. It then
 * draws in this order: the background, grid and axis labels (setupGraph), the weekly-averaged line
 * (getAverageWeeklyWeigh, then convertWeighInsToPoints, then drawWeightGraph), and finally the
 * title with logo. The same padded bounds go to both setupGraph and convertWeighInsToPoints, so
 * axis labels and plotted points share one scale.
 */
package com.lorbebex.noom.export;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.uiutils.CanvasDrawingUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.measurements.graph.GraphViewUtils;
import com.lorbebex.resources.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeightGraphExporter {

    /**
     * Filled in by drawGraphTitle with the abbreviated unit, then the earliest and latest weigh-in
     * dates formatted as yyyy-MM-dd.
     */
    private static final String TITLE_TEMPLATE = "Noom Weight Graph (%s) | %s to %s";
    private static final String TITLE_TEMPLATE_NO_DATES = "Noom Weight Graph (%s)";

    /**
     * Output bitmap size in pixels; the plot area is this minus the padding on each side, which
     * leaves 1120x340 pixels.
     */
    private static final int GRAPH_WIDTH = 1200;
    private static final int GRAPH_HEIGHT = 400;

    /**
     * Length in pixels of the axis tick marks drawn just inside the plot's left and bottom edges.
     */
    private static final int TICK_LENGTH = 4;
    private static final int GRAPH_HORIZONTAL_PADDING = 40;
    private static final int GRAPH_VERTICAL_PADDING = 30;

    /**
     * Pixel spacing of the x-axis ticks; 1120 / 100 gives 11 intervals, so there are 12 date ticks
     * from x=40 to x=1140.
     */
    private static final int HORIZONTAL_TICK_INTERVAL = 100;
    /**
     * Pixel spacing of the y-axis lines; 340 / 50 gives 6 intervals, so there are 7 weight lines
     * from y=369 up to y=69.
     */
    private static final int VERTICAL_TICK_INTERVAL = 50;

    /**
     * Text sizes in pixels; TITLE_SIZE also sets the title baseline and the size of the logo.
     */
    private static final int TITLE_SIZE = 22;
    private static final int LABEL_SIZE = 12;

    /**
     * One plotted point: the averaged date and the averaged weight of the weigh-ins that fall in
     * one year-week.
     */
    private static class WeighInGraphPoint {
        public final long timeInMillis;
        public final float weightInKg;

        public WeighInGraphPoint(long timeInMillis, float weightInKg) {
            this.timeInMillis = timeInMillis;
            this.weightInKg = weightInKg;
        }
    }

    /**
     * Builds the graph, compresses it into fileName at targetQuality, then flushes and closes the
     * stream; an IOException from opening or writing propagates to the caller.
     */
    public static void exportWeightGraphToImage(Context context, Bitmap.CompressFormat targetFormat,
            int targetQuality, String fileName, boolean isTitleDrawDates) throws IOException {
        FileOutputStream targetStream =
                FileAccess.openForWritingToPackageOrSdCard(context, fileName, false);
        Bitmap weightGraph = getWeightGraph(context, isTitleDrawDates);
        weightGraph.compress(targetFormat, targetQuality, targetStream);
        targetStream.flush();
        targetStream.close();
    }

    /**
     * Returns a new ARGB_8888 bitmap. Draw order matters because each later step paints over
     * earlier ones, so the background from setupGraph has to come first.
     */
    private static Bitmap getWeightGraph(Context context, boolean isTitleDrawDates) {
        Bitmap weightBitmap = Bitmap.createBitmap(GRAPH_WIDTH, GRAPH_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(weightBitmap);

        // Load all weigh-ins.
        ActionStore actionStore = DataStore.getInstance(context).actions();
        List<WeighInAction> weighInActions =
                actionStore.queries().getAllOfType(WeighInAction.class);

        // Find minimum and maximum scaling boundaries.
        float minimumWeightInKg = Float.MAX_VALUE;
        float maximumWeightInKg = Float.MIN_VALUE;
        long minimumTimeInMillis = Long.MAX_VALUE;
        long maximumTimeInMillis = Long.MIN_VALUE;
        // A single pass finds the weight range in kg and the time range in millis that scale the
        // two axes.
        for (WeighInAction weighInAction : weighInActions) {
            minimumWeightInKg = Math.min(minimumWeightInKg, weighInAction.getWeightInKg());
            maximumWeightInKg = Math.max(maximumWeightInKg, weighInAction.getWeightInKg());

            long actionDateInMillis =
                    DateUtils.getTimeInMillisFromLocalDate(weighInAction.getDate());
            minimumTimeInMillis = Math.min(minimumTimeInMillis, actionDateInMillis);
            maximumTimeInMillis = Math.max(maximumTimeInMillis, actionDateInMillis);
        }

        // Pad minimum and maximum weight in kg to allow the graph to have a little vertical room
        // on the top and on the bottom.
        minimumWeightInKg -= 0.5;
        maximumWeightInKg += 0.5;

        // Settings contains measurement unit.
        WeightConversionUtils.UnitType unitType = new UserSettings(context).weightUnit();

        // Weights stay in kg through all the scaling; unitType changes only the printed labels and
        // the title.
        setupGraph(context, canvas, minimumWeightInKg, maximumWeightInKg, minimumTimeInMillis,
                maximumTimeInMillis, unitType);

        // Averaging runs after the bounds were taken from the raw weigh-ins, and a mean cannot
        // leave the min..max range, so every averaged weight lies inside the weight bounds.
        List<WeighInGraphPoint> weeklyWeighIns = getAverageWeeklyWeigh(weighInActions);

        List<Point> dataPoints = convertWeighInsToPoints(weeklyWeighIns, minimumWeightInKg,
                maximumWeightInKg, minimumTimeInMillis, maximumTimeInMillis);
        drawWeightGraph(context, canvas, dataPoints);

        drawGraphTitle(context, canvas, minimumTimeInMillis, maximumTimeInMillis, unitType,
                isTitleDrawDates);

        return weightBitmap;
    }

    /**
     * Paints the canvas color, the plot rectangle, the horizontal grid lines labelled with weights
     * and the vertical grid lines labelled with dates. The labels come from the bounds, not from
     * the data points.
     */
    private static void setupGraph(Context context, Canvas canvas, float minimumWeightInKg,
            float maximumWeightInKg, long minimumTimeInMillis, long maximumTimeInMillis,
            WeightConversionUtils.UnitType unitType) {
        // Create paint for drawing graph lines.
        Paint linePaint = getSimplePaint(context, R.color.exported_graph_tick, false);

        // The ticks reuse the line paint and the vertical dividers reuse the horizontal divider
        // paint, so each pair always shares a color.
        Paint tickPaint = linePaint;
        Paint horizontalDividerPaint =
                getSimplePaint(context, R.color.exported_graph_vertical_divider, false);
        Paint verticalDividerPaint = horizontalDividerPaint;

        // The right-aligned weight labels end 5 px left of the plot; the centered date labels sit
        // under their ticks.
        Paint horizontalLabelPaint = getTextPaint(context, R.color.exported_graph_label,
                LABEL_SIZE, Typeface.DEFAULT, Paint.Align.RIGHT);
        Paint verticalLabelPaint = getTextPaint(context, R.color.exported_graph_label, LABEL_SIZE,
                Typeface.DEFAULT, Paint.Align.CENTER);

        // Draw background rectangle to represent bounds of measurement graph.
        canvas.drawColor(context.getResources().getColor(R.color.exported_graph_canvas));
        // The plot rectangle runs from (40,30) to (1160,370).
        canvas.drawRect(GRAPH_HORIZONTAL_PADDING, GRAPH_VERTICAL_PADDING,
                GRAPH_WIDTH - GRAPH_HORIZONTAL_PADDING, GRAPH_HEIGHT - GRAPH_VERTICAL_PADDING,
                getSimplePaint(context, R.color.exported_graph_background, true));

        // Label y-ticks.
        DecimalFormat weightFormat = new DecimalFormat("#0.0");
        // 340 / 50 gives 6 here.
        int nMarkers = (GRAPH_HEIGHT - (2 * GRAPH_VERTICAL_PADDING)) / VERTICAL_TICK_INTERVAL;
        // For example, a padded range of 70..76.8 kg gives 1 kg per line.
        float weightDelta = (maximumWeightInKg - minimumWeightInKg) * VERTICAL_TICK_INTERVAL
                / (GRAPH_HEIGHT - (2 * GRAPH_VERTICAL_PADDING));
        int measurementY = 0;
        for (int i = 0; i <= nMarkers; i++) {
            // Labels are computed assuming a 0-point in the top left.  Anything above the 0-point
            // will be cut off.
            measurementY = (GRAPH_HEIGHT - (i * VERTICAL_TICK_INTERVAL) -
                    GRAPH_VERTICAL_PADDING - 1);
            float measurementValueInKg = minimumWeightInKg + (i * weightDelta);
            float measurementValueInUnits = measurementValueInKg;
            // Any unit other than KILOGRAMS is printed as pounds.
            if (unitType != WeightConversionUtils.UnitType.KILOGRAMS) {
                measurementValueInUnits = WeightConversionUtils.convertKilogramsToPounds(
                        measurementValueInKg);
            }

            // The grid line starts after the 4-px tick, so the two segments together span the full
            // plot width.
            canvas.drawLine(GRAPH_HORIZONTAL_PADDING + TICK_LENGTH, measurementY,
                    GRAPH_WIDTH - GRAPH_HORIZONTAL_PADDING, measurementY, horizontalDividerPaint);
            canvas.drawLine(GRAPH_HORIZONTAL_PADDING, measurementY,
                    GRAPH_HORIZONTAL_PADDING + TICK_LENGTH, measurementY, tickPaint);

            String toDraw = WeightConversionUtils.formatWeight(measurementValueInUnits);
            // Putting the baseline 5 px below the line roughly centers the 12-px text on it
            // vertically.
            canvas.drawText(toDraw, GRAPH_HORIZONTAL_PADDING - 5, measurementY + 5,
                    horizontalLabelPaint);
        }

        // Label x-ticks.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        nMarkers = (GRAPH_WIDTH - (2 * GRAPH_HORIZONTAL_PADDING)) / HORIZONTAL_TICK_INTERVAL;
        // The whole days between the first and last weigh-in are split over 11 intervals with
        // integer division. A 100-day span gives 9 days per tick, so the last label shows day 99;
        // a span under 11 days gives 0, so every tick shows the first date.
        long dayDelta = (int) ((maximumTimeInMillis - minimumTimeInMillis) / TimeUtils.ONE_DAY_IN_MILLISECS);
        dayDelta /= nMarkers;
        // The calendar starts at the earliest weigh-in and advances dayDelta days after each
        // label, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minimumTimeInMillis);

        int x = 0;
        int y = 0;
        for (int i = 0; i <= nMarkers; i++) {
            // Labels are generated assuming a 0-point is in the top left.  Center the date
            // label under the tick.
            x = (i * HORIZONTAL_TICK_INTERVAL) + GRAPH_HORIZONTAL_PADDING;
            y = GRAPH_HEIGHT - GRAPH_VERTICAL_PADDING;

            // The divider runs from just above the bottom tick up to the plot's top edge.
            canvas.drawLine(x, GRAPH_HEIGHT - GRAPH_VERTICAL_PADDING - TICK_LENGTH, x,
                    GRAPH_VERTICAL_PADDING, verticalDividerPaint);
            canvas.drawLine(x, y, x, y - TICK_LENGTH, tickPaint);

            // A baseline at y + 17 puts the date just below the plot's bottom edge at 370.
            canvas.drawText(dateFormat.format(calendar.getTime()), x,
                    y + LABEL_SIZE + 5, verticalLabelPaint);
            calendar.add(Calendar.DATE, (int) dayDelta);
        }
    }

    /**
     * Groups the weigh-ins by calendar year and week of year and returns one averaged point per
     * group. The points come in the order their groups were first seen, because LinkedHashMap
     * keeps insertion order; an empty input gives an empty list.
     */
    private static List<WeighInGraphPoint> getAverageWeeklyWeigh(List<WeighInAction> weighInActions) {
        // Map year to week to list of weigh-ins for each year-week pair.
        Map<String, List<WeighInAction>> yearWeekToWeighInMap =
                new LinkedHashMap<String, List<WeighInAction>>();
        String key;
        for (WeighInAction weighInAction : weighInActions) {
            // The key joins the year and the week number with a pipe, so year 1 week 23 and year
            // 12 week 3 stay distinct.
            key = weighInAction.getDate().getYear() + "|" +
                    DateUtils.getWeekOfYear(weighInAction.getDate());
            if (!yearWeekToWeighInMap.containsKey(key)) {
                yearWeekToWeighInMap.put(key, new ArrayList<WeighInAction>());
            }
            yearWeekToWeighInMap.get(key).add(weighInAction);
        }

        // Find average weight for each (year, week) pair.
        List<WeighInGraphPoint> weeklyWeighIns = new ArrayList<WeighInGraphPoint>();
        for (List<WeighInAction> weeklyWeighInList : yearWeekToWeighInMap.values()) {
            // Logically, each dimension is an average of each weigh-in's corresponding data point
            // weighted by 1/(# of weigh-ins in week).
            long averageWeeklyTime = 0;
            float averageWeeklyWeight = 0;
            int nWeighIns = weeklyWeighInList.size();

            // Each term is divided by the group size before it is added, so the sum stays near one
            // timestamp rather than growing n-fold; the integer division of millis loses up to n-1
            // ms in total. Example: weigh-ins of 80 and 82 kg in one week add 40 + 41 = 81 kg.
            for (WeighInAction weighInAction : weeklyWeighInList) {
                averageWeeklyTime += (DateUtils.getTimeInMillisFromLocalDate(weighInAction.getDate()) / nWeighIns);
                averageWeeklyWeight += (weighInAction.getWeightInKg() / nWeighIns);
            }
            weeklyWeighIns.add(new WeighInGraphPoint(averageWeeklyTime, averageWeeklyWeight));
        }

        return weeklyWeighIns;
    }

    /**
     * Maps each point to pixels: x by its share of the day span across the 1120-px width starting
     * at x=40, and y by its share of the weight span up the 340-px height starting at y=370,
     * because canvas y grows downward.
     */
    private static List<Point> convertWeighInsToPoints(List<WeighInGraphPoint> weighIns,
            float minimumWeightInKg, float maximumWeightInKg, long minimumTimeInMillis,
            long maximumTimeInMillis) {
        List<Point> dataPoints = new ArrayList<Point>(weighIns.size());

        float weightSpan = maximumWeightInKg - minimumWeightInKg;
        // This is at least 1, so weigh-ins that all fall on one day divide by 1 instead of 0.
        int dayDelta = Math.max(1, (int) ((maximumTimeInMillis - minimumTimeInMillis) / TimeUtils.ONE_DAY_IN_MILLISECS));
        for (WeighInGraphPoint point : weighIns) {
            // Example: a point 50 days into a 100-day span gives 0.5, so x = 1120 * 0.5 + 40 =
            // 600.
            float percentageDate = ((point.timeInMillis - minimumTimeInMillis) / 86400000f) /
                    dayDelta;
            float percentageWeight = (point.weightInKg - minimumWeightInKg) / weightSpan;

            int resolutionWidth =
                    GRAPH_WIDTH - (2 * GRAPH_HORIZONTAL_PADDING);
            int resolutionHeight =
                    GRAPH_HEIGHT - (2 * GRAPH_VERTICAL_PADDING);

            int x = (int) ((resolutionWidth * percentageDate) + GRAPH_HORIZONTAL_PADDING);
            // Example: 73.4 kg in a padded 70..76.8 kg range gives 0.5, so y = 370 - 170 = 200.
            int y = (int) (GRAPH_HEIGHT - GRAPH_VERTICAL_PADDING
                    - (resolutionHeight * percentageWeight));

            dataPoints.add(new Point(x, y));
        }

        return dataPoints;
    }

    /**
     * Passes the points in list order to GraphViewUtils.drawLineOfPoints, along with a line paint
     * whose stroke width comes from a dimension resource and a separate dot paint.
     */
    private static void drawWeightGraph(Context context, Canvas canvas, List<Point> dataPoints) {
        Resources resources = context.getResources();

        // Draw weight graph.
        Paint graphLinePaint = CanvasDrawingUtils.createPaintWithColor(resources,
                R.color.exported_graph_line);
        graphLinePaint.setStrokeWidth(resources.getDimension(
                R.dimen.measurement_graph_line_stroke_width));
        Paint dotPaint = CanvasDrawingUtils.createPaintWithColor(resources,
                R.color.exported_graph_dots);
        GraphViewUtils.drawLineOfPoints(canvas, dataPoints, graphLinePaint, dotPaint, 4);
    }

    /**
     * Draws a centered bold title, which includes the date range only when isTitleDrawDates is
     * set, and places the app icon just to the left of it.
     */
    private static void drawGraphTitle(Context context, Canvas canvas, long minimumTimeInMillis,
            long maximumTimeInMillis, WeightConversionUtils.UnitType unitType,
            boolean isTitleDrawDates) {
        // Draw title.
        String title = "";
        if (isTitleDrawDates) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            title = String.format(TITLE_TEMPLATE,
                    WeightConversionUtils.UnitType.getAbbreviatedUnitStringForUnitType(context, unitType),
                    dateFormat.format(new Date(minimumTimeInMillis)),
                    dateFormat.format(new Date(maximumTimeInMillis)));
        } else {
            title = String.format(TITLE_TEMPLATE_NO_DATES,
                    WeightConversionUtils.UnitType.getAbbreviatedUnitStringForUnitType(context, unitType));
        }
        Paint paint = getTextPaint(context, R.color.exported_graph_title, TITLE_SIZE,
                Typeface.DEFAULT_BOLD, Paint.Align.CENTER);
        // The baseline sits at TITLE_SIZE, so the top of the text lands near the top edge of the
        // bitmap.
        int y = TITLE_SIZE;
        canvas.drawText(title, GRAPH_WIDTH / 2, y, paint);

        // Draw Noom logo.
        float textWidthInPixels = paint.measureText(title);
        // The icon is scaled to a 24-px square and placed so its right edge is 5 px left of the
        // centered title. With a 400-px title, the title starts at x=400 and the logo spans x=371
        // to 395.
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        logoBitmap = Bitmap.createScaledBitmap(logoBitmap, TITLE_SIZE + 2, TITLE_SIZE + 2, true);
        int logoX = (int) (((GRAPH_WIDTH - textWidthInPixels) / 2) - (TITLE_SIZE + 7));
        int logoY = 3;
        canvas.drawBitmap(logoBitmap, logoX, logoY,
                getSimplePaint(context, R.color.exported_graph_canvas, true));
    }

    /**
     * The color comes from a resource, and the style is set to FILL only when shouldFill is true.
     */
    private static Paint getSimplePaint(Context context, int colorResourceId, boolean shouldFill) {
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(colorResourceId));
        if (shouldFill) {
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    /**
     * Builds an anti-aliased text paint with the given pixel size, typeface and horizontal
     * alignment, so the x passed to drawText marks the left, center or right of the text.
     */
    private static Paint getTextPaint(Context context, int colorResourceId, float textSize,
            Typeface typeface, Paint.Align anchor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTextSize(textSize);
        paint.setColor(context.getResources().getColor(colorResourceId));

        paint.setTypeface(typeface);
        paint.setTextAlign(anchor);
        return paint;
    }
}
