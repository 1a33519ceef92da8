package com.lorbebex.noom.measurements.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Region;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * In charge of rendering the months for the measurement graph.
 *
 * Each month is rendered to a Bitmap, and then later simply drawn to the specified canvas at a given position.
 *
 * The pages use the functionality of {@link MonthPagesCache} to reuse older bitmaps.
 */
public class MonthRenderer {

    /**
     * Rendered pages are 1.25 times the view-port width. For example, 1080 px gives 1350. Only the
     * first view-port width receives the layout; the rest stays transparent.
     */
    private static final float PAGE_OVERLAP_EXTENSION_FACTOR = 1.25f;

    private final SimpleDateFormat dateFormatForMonth;

    private final long firstMonthTime;
    private final TextView headerTextView;
    private final RelativeLayout rootLayout;
    private final Point viewPortSize;
    private final MonthPagesCache pagesCache;

    public MonthRenderer(Context context, final Point viewPortSize, final long firstMonthTime) {
        this.firstMonthTime = firstMonthTime;
        this.viewPortSize = viewPortSize;
        this.pagesCache = new MonthPagesCache();

        // A single layout is inflated at view-port size and redrawn for every page.
        rootLayout = (RelativeLayout) ViewUtils.inflateLayoutAtFixedSize(
                context, R.layout.measurement_graph_month, viewPortSize.x, viewPortSize.y);
        headerTextView = (TextView) rootLayout.findViewById(R.id.header_text);
        dateFormatForMonth = new SimpleDateFormat(context.getString(R.string.measurement_graph_month_text_date_format),
                Locale.getDefault());
    }

    /**
     * Draws the bitmap for the month specified in the pageIndex directly into the given canvas.
     * @param pageScreenPosition the horizontal pixel position from which the month-page will be drawn.
     */
    public void drawMonth(final Canvas canvas, int pageScreenPosition, final int pageIndex) {
        canvas.drawBitmap(getBitmap(pageIndex), pageScreenPosition, 0, null);
    }

    private Bitmap getBitmap(int pageIndex) {
        // On a miss, the oldest bitmap is taken before the new one is added, so the cache never
        // exceeds three entries.
        Bitmap returnedBitmap = pagesCache.getBitmap(pageIndex);
        if (returnedBitmap == null) {
            Bitmap reusableBitmap = pagesCache.getOldestBitmapForReuse();
            returnedBitmap = renderBitmap(pageIndex, reusableBitmap);
            pagesCache.addBitmap(returnedBitmap, pageIndex);
        }
        return returnedBitmap;
    }

    /**
     * Renders a bitmap for the month specified in the pageIndex into the given bitmap.
     *
     * @param reusableBitmap the bitmap that will be drawn into, or null if a new one should be created. It is assumed
     *                       to be of the size of the bitmaps created by this renderer.
     * @return the rendered bitmap.
     */
    private Bitmap renderBitmap(int pageIndex, Bitmap reusableBitmap) {
        final int x = viewPortSize.x;
        final int y = viewPortSize.y;

        // update calendar to this month:
        final Calendar firstDayInThisMonth = getCalendarForThisPage(pageIndex);
        // Must run before rootLayout.draw, because the one shared layout is redrawn for every
        // month.
        headerTextView.setText(dateFormatForMonth.format(firstDayInThisMonth.getTime()).toUpperCase(Locale.getDefault()));

        // create or reuse a required-sized bitmap to draw to:
        final int pageWidth = getExtendedPageWidth(x);

        final Bitmap bufferBitmap;
        if (reusableBitmap == null) {
            bufferBitmap = Bitmap.createBitmap(pageWidth, y, Bitmap.Config.ARGB_8888);
        } else {
            bufferBitmap = reusableBitmap;
            // A reused bitmap still holds the previous month's pixels. The clip below limits the
            // new drawing to the view-port width.
            bufferBitmap.eraseColor(Color.TRANSPARENT);
        }

        // draw the month layout on the bitmap:
        final Canvas bufferCanvas = new Canvas(bufferBitmap);
        bufferCanvas.save();
        // REPLACE discards any earlier clip, so drawing is limited to exactly the view-port area.
        bufferCanvas.clipRect(0, 0, x, y, Region.Op.REPLACE);
        rootLayout.draw(bufferCanvas);
        bufferCanvas.restore();

        return bufferBitmap;
    }

    /**
     * @param x the width of the view-port.
     * @return the width of the bitmaps rendered by this renderer.
     */
    public static int getExtendedPageWidth(int x) {
        return (int) (x * PAGE_OVERLAP_EXTENSION_FACTOR);
    }

    /**
     * Setting day 1 before adding months keeps every page on the first of its month. Otherwise a
     * start on the 31st would be clamped in shorter months. Seconds and milliseconds are not
     * reset.
     */
    private Calendar getCalendarForThisPage(int pageIndex) {
        final Calendar monthDate = Calendar.getInstance();
        monthDate.setTimeInMillis(firstMonthTime);

        // reset time to be the start of the first month
        monthDate.set(Calendar.DATE, 1);
        monthDate.set(Calendar.HOUR_OF_DAY, 0);
        monthDate.set(Calendar.MINUTE, 0);

        // advance to this page's month (the year rolls over as needed):
        monthDate.add(Calendar.MONTH, pageIndex);
        return monthDate;
    }

    public void recycleBitmaps() {
        pagesCache.recycleBitmaps();
    }
}
