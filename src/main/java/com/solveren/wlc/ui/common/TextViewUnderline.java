/*
 * Draws a faint rule under every text line, like lined paper, before the text itself is painted on
 * top.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.lorbebex.common.android.ui.fonts.CustomFontView;

public class TextViewUnderline extends CustomFontView {

    private static final float LINE_THICKNESS_PERCENTAGE = 0.09f;
    private static final float LINE_SPACING_PERCENTAGE = 0.550f;
    private static final float LINE_SPACING = 1.5f;
    private static final int LINE_ALPHA = 60;

    private int basicLineHeight;

    public TextViewUnderline(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before the 1.5 line-spacing multiplier is applied, so the rule's offset below each
        // baseline depends on the unspaced height.
        basicLineHeight = getLineHeight();
        setLineSpacing(0, LINE_SPACING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getCurrentTextColor());
        paint.setAlpha(LINE_ALPHA);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The line is 9% of the text size, so 40-pixel text gets a 3.6-pixel line, drawn at alpha
        // 60 of 255.
        paint.setStrokeWidth(getTextSize() * LINE_THICKNESS_PERCENTAGE);

        int numberOfLines = this.getLineCount();

        Rect bounds = new Rect();
        int baseline = getLineBounds(0, bounds);
        // The rule sits 55% of the unspaced line height below the baseline, so a height of 40 puts
        // it 22 pixels down.
        int spacing = (int) (basicLineHeight * LINE_SPACING_PERCENTAGE);
        for (int i = 0; i < numberOfLines; i++) {
            canvas.drawLine(bounds.left, baseline + spacing, bounds.right, baseline + spacing, paint);
            baseline += getLineHeight();
        }

        // Called last so the text is drawn over the rules.
        super.onDraw(canvas);
    }
}
