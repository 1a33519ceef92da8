package com.lorbebex.common.android.uiutils;

import android.content.res.Resources;
import android.graphics.Paint;

public class CanvasDrawingUtils {

    /**
     * An anti-aliased paint in the colour of the given colour resource.
     */
    public static Paint createPaintWithColor(Resources resources, int colorResId) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(colorResId));
        return paint;
    }
}
