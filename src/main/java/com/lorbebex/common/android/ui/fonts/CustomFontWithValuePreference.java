/*
 * Preference row that also shows a text value in the view with id preference_value. setValue
 * stores the value and onBindView looks up the view, and each then tries to write the value, so it
 * appears whichever happens first.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solveren.android.common.R;
import com.solveren.common.utils.StringUtils;

public class CustomFontWithValuePreference extends CustomFontPreference {
    private String value;
    private TextView widgetValueView;

    public CustomFontWithValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontWithValuePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFontWithValuePreference(Context context, AttributeSet attrs, int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Looked up again on every bind, because each bind may hand over a different row view.
        widgetValueView = (TextView) view.findViewById(R.id.preference_value);

        setValueInWidget();
    }

    public void setValue(String value) {
        this.value = value;

        setValueInWidget();
    }

    public void setValueInWidget() {
        // Skips while no row is bound yet, and also when StringUtils.isEmpty reports the value
        // empty, so such a value leaves the previous text shown.
        if (widgetValueView != null && !StringUtils.isEmpty(value)) {
            widgetValueView.setText(value);
        }
    }
}
