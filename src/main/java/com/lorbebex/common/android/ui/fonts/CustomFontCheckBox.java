/*
 * Check box that applies the font chosen by its layout's font attribute when constructed, skips
 * this in the layout editor, and keeps the default font when no font index matches.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomFontCheckBox extends CheckBox {

    public CustomFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Typeface customTypeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
            if (customTypeface != null) {
                FontUtils.setCustomTypeface(this, customTypeface);
            }
        }
    }
}
