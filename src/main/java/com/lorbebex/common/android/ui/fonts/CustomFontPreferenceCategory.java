/*
 * Preference category header whose row text takes the font named in its layout attributes. The
 * typeface is resolved once at construction and pushed onto every text view in the row on each
 * bind.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

public class CustomFontPreferenceCategory extends PreferenceCategory {
    private Typeface typeface;

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Stays null when no font attribute is given, because the lookup's default index 0 matches
        // no font.
        typeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        FontUtils.recursivelySetCustomTypeface(view, typeface);
    }
}
