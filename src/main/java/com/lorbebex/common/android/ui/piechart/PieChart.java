/*
 * Text view that paints a pie or ring chart behind its text. Slices come from setPieces, and each
 * sweeps its share of the summed values clockwise from the top. onDraw renders them into an
 * offscreen bitmap sized in onSizeChanged, copies it to the screen and then draws the text on top.
 * The border and gap widths, the inner hole ratio and the colors come from XML attributes or
 * setters, and take effect on the next draw.
 */
package com.lorbebex.common.android.ui.piechart;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends TextView {

    /**
     * 270 degrees points straight up on an Android canvas, where angles grow clockwise from the 3
     * o'clock position.
     */
    private static final float START_INC = 270;

    private Paint bufferPaint;
    private Paint piePaint;
    private Paint clearPaint;
    private Paint borderPaint;
    private Paint gapPaint;
    /**
     * Offscreen bitmap with alpha, so the clear paint can punch a transparent hole into the chart
     * without erasing what lies under the view.
     */
    private Bitmap buffer;

    /**
     * 0 means no inner hole; otherwise the hole radius is this fraction of the chart radius.
     */
    private float clearRadiusRatio = 0f;
    /**
     * Border and gap widths are percentages of the shorter side of the view.
     */
    private int borderPercentage = 3;
    private int gapPercentage = 3;

    private List<PiePiece> pieces;

    private static final Xfermode PORTERDUFF_CLEAR_MODER = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final int TRANSPARENT_COLOR = android.R.color.transparent;

    private boolean isPortionSizeButton = false;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // set properties from xml attributes
        init(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // set properties from xml attributes
        init(context, attrs);
    }

    public PieChart(Context context, boolean isPortionSizeButton) {
        super(context);
        this.isPortionSizeButton = isPortionSizeButton;

        init(context, null);
    }

    /**
     * Initializes the view (buffer, border, gap, pie and clear paints). Reads properties from the xml
     * attributes if specified
     */
    private void init(Context context, AttributeSet attrs) {

        Resources res = context.getResources();

        bufferPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(res.getColor(R.color.grey));

        gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        gapPaint.setStyle(Paint.Style.STROKE);
        gapPaint.setColor(res.getColor(R.color.grey_light));

        piePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        piePaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(TRANSPARENT_COLOR);
        clearPaint.setXfermode(PORTERDUFF_CLEAR_MODER);

        if (attrs != null) {
            // pie chart attributes
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieChart);

            // ratio of the cleared inner circle
            clearRadiusRatio = a.getFloat(R.styleable.PieChart_clearRadiusRatio, clearRadiusRatio);

            // border percentage
            borderPercentage = a.getInt(R.styleable.PieChart_borderPercentage, borderPercentage);
            gapPercentage = a.getInt(R.styleable.PieChart_gapPercentage, gapPercentage);

            // border paint color
            borderPaint.setColor(
                    a.getColor(R.styleable.PieChart_pieChartBorderColor,
                            borderPaint.getColor()));

            // gap paint color
            gapPaint.setColor(a.getColor(R.styleable.PieChart_gapColor, gapPaint.getColor()));
        }

        // Gives views built in code fill-parent params when none are set yet.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        pieces = new ArrayList<PiePiece>();
    }

    public void setAttributes(final float clearRadiusRatio, final int borderPercentage, final int gapPercentage) {
        this.clearRadiusRatio = clearRadiusRatio;
        this.borderPercentage = borderPercentage;
        this.gapPercentage = gapPercentage;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // The old bitmap is released before a new one is made, since its size no longer matches.
        if (buffer != null) {
            // free memory
            buffer.recycle();
            buffer = null;
        }

        // A zero or negative size leaves buffer null, and onDraw then draws only the text.
        if (w <= 0 || h <= 0) {
            return;
        }

        buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (buffer != null) {
            final Canvas bufferCanvas = new Canvas(buffer);

            drawPieChart(bufferCanvas);

            canvas.drawBitmap(buffer, 0, 0, bufferPaint);
        }
        // Runs after the bitmap is copied so the text lands over the chart.
        super.onDraw(canvas);
    }

    /**
     * Draws the pie chart as a circle. Uses the paint field variables
     *
     * @param canvas the canvas to be painted on
     */
    protected void drawPieChart(Canvas canvas) {

        super.onDraw(canvas);

        // Wipes the previous frame, which would otherwise stay in the reused bitmap.
        clearPieChart(canvas);

        // Example for a 300 by 200 view: width 200, xClearValue 50 to center the square
        // horizontally, radius 98, and border and gap 6 at 3 percent, giving the oval (56, 6, 244,
        // 194). A taller view gets xClearValue 0, so the chart sits at the top.
        int width = Math.min(getWidth(), getHeight());
        int xClearValue = getWidth() > getHeight() ? (getWidth() - getHeight()) / 2 : 0;
        int radius = width / 2 - 2;
        int border = width * borderPercentage / 100;
        int gap = width * gapPercentage / 100;

        borderPaint.setStrokeWidth(border);
        gapPaint.setStrokeWidth(gap);

        final RectF oval;

        if (isPortionSizeButton) {
            // Insets the chart a further 3 pixels on the left and top and 4 on the right and
            // bottom.
            oval = new RectF(xClearValue + border + 3, border + 3, width - border + xClearValue - 4, width - border - 4);
        } else {
            oval = new RectF(xClearValue + border, border, width - border + xClearValue, width - border);
        }

        float nextStart = START_INC;

        int totalValue = calculateTotalValue();

        // Draw the pie pieces
        for (final PiePiece piece : this.pieces) {
            // Sweep in degrees is the piece's share of the total; values 1 and 3 give 90 and 270
            // degrees.
            float inc = 360 * ((float) piece.getValue() / (float) totalValue);

            final int[] renderValues = getColorValues(piece.getPieColor());

            if (renderValues.length == 1) {
                // The paint is shared by all pieces, so a gradient left by an earlier piece must
                // be removed or it would override the solid color.
                piePaint.setShader(null);
                piePaint.setColor(renderValues[0]);
            } else {
                // Spreads the colors evenly from the point (radius, 0) out to a distance of twice
                // the width, and clamps beyond that.
                final Shader shader = new RadialGradient(radius, 0f, width * 2,
                        renderValues, null, Shader.TileMode.CLAMP);
                piePaint.setShader(shader);
            }

            canvas.drawArc(oval, nextStart, inc, true, piePaint);

            if (gapPercentage > 0) {
                // A zero sweep that includes the center strokes just a line from the center to the
                // slice's starting edge, which serves as a separator.
                canvas.drawArc(oval, nextStart, 0, true, gapPaint);
            }

            nextStart += inc;
        }

        // Draw circle outer border
        if (border > 0) {
            // Drawn after the slices so the ring covers their outer edges.
            canvas.drawOval(oval, borderPaint);
        }

        if (clearRadiusRatio > 0) {
            // Example: radius 98 and ratio 0.5 give clearRadius 49, so the oval shrinks by 49 on
            // each side, from 188 wide to 90 wide, and that disk is cleared.
            int clearRadius = (int) (radius * clearRadiusRatio);
            int diff = radius - clearRadius;
            oval.inset(diff, diff);
            canvas.drawOval(oval, clearPaint);

            // draw border
            if (border > 0) {
                // Drawn after the clear so the hole's outline is not erased.
                canvas.drawOval(oval, borderPaint);
            }
        }
    }

    protected void clearPieChart(Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Resolves the colors of a pie piece
     *
     * @param pieColor the enum to get pie chart color
     * @return the main color, followed by the gradient color if there is one
     */
    private int[] getColorValues(final PiePiece.PieColor pieColor) {
        final int[] value;
        final int mainShade = getResources().getColor(pieColor.getMainShade());
        final int gradientShadePointer = pieColor.getGradientShade();

        // -1 marks a color with no gradient shade; the array then has one entry, which
        // drawPieChart treats as a solid fill.
        if (gradientShadePointer != -1) {
            final int gradientShade = getResources().getColor(gradientShadePointer);
            value = new int[]{mainShade, gradientShade};
        } else {
            value = new int[]{mainShade};
        }

        return value;
    }

    /**
     * @return the total value of the pie chart
     */
    private int calculateTotalValue() {
        int totalValue = 0;
        for (PiePiece piece : this.pieces) {
            totalValue += piece.getValue();
        }
        return totalValue;
    }

    /**
     * Like setAttributes, this does not invalidate, so the new ratio shows on the next draw.
     */
    public void setClearRatio(float clearRadiusRatio) {
        this.clearRadiusRatio = clearRadiusRatio;
    }

    public void setPieces(List<PiePiece> pieces) {
        // The list is kept by reference, so later changes to it show on the next draw; it must not
        // be null.
        this.pieces = pieces;
        // With one piece or none, no separator lines are drawn, and gapPercentage stays 0 until
        // setAttributes sets it again.
        if (pieces.size() <= 1) {
            gapPercentage = 0;
        }
        invalidate();
    }

    public void setBorderPaintColor(int borderColor) {
        this.borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setGapPaintColor(int gapColor) {
        this.gapPaint.setColor(gapColor);
        invalidate();
    }
}
