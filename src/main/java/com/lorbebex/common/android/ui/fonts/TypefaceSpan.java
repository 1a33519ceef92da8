package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws its text in one of the custom fonts.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    private TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    public static TypefaceSpan getTypefaceSpan(Context context, CustomFont customFont) {
        return new TypefaceSpan(customFont.getTypeface(context));
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
        // Keeps text crisp with the custom typeface.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
