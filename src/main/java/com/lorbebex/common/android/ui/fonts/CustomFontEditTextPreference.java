/*
 * Edit text preference that reads its font from layout attributes once, when constructed, and
 * applies it to all text views in the preference's row whenever the row is bound.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom font EditText preference.
 */
public class CustomFontEditTextPreference extends EditTextPreference {
    private Typeface typeface;

    public CustomFontEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomFontEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Called by all three constructors after the superclass is built. The result is null when
        // the attributes name no known font, and the row then keeps the fonts it already has.
        typeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        FontUtils.recursivelySetCustomTypeface(view, typeface);
    }
}
