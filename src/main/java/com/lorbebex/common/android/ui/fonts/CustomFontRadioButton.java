/*
 * Radio button that sets its font from the layout's font attribute when constructed, except in the
 * layout editor, and keeps the current font if the index names no font.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomFontRadioButton extends RadioButton {

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Typeface customTypeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
            if (customTypeface != null) {
                FontUtils.setCustomTypeface(this, customTypeface);
            }
        }
    }
}
