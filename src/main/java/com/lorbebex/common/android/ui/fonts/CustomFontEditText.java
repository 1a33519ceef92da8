/*
 * Edit text that applies the font from its layout attributes, as the other custom-font widgets do,
 * and adds setters that take color resource ids rather than color values.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Typeface customTypeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
            if (customTypeface != null) {
                FontUtils.setCustomTypeface(this, customTypeface);
            }
        }
    }

    /**
     * colorId is a color resource id, resolved through the context's resources before it is
     * applied.
     */
    public void setTextColorId(int colorId) {
        setTextColor(getContext().getResources().getColor(colorId));
    }

    public void setHintTextColorId(int colorId) {
        setHintTextColor(getContext().getResources().getColor(colorId));
    }
}
