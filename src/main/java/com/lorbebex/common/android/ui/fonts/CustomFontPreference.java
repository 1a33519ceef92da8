/*
 * A preference row shown in the typeface named by its XML attributes: every constructor reads the
 * typeface through init, and onBindView applies it to the bound row view and its children on each
 * bind.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class CustomFontPreference extends Preference {
    private Typeface typeface;

    public CustomFontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomFontPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setTypeface(FontUtils.getCustomTypefaceFromAttributes(context, attrs));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        FontUtils.recursivelySetCustomTypeface(view, typeface);
    }

    /**
     * Only stores the typeface, so rows already on screen change at their next bind.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
