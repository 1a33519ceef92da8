package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One statistic on screen: a title, a value and its units, each in a child TextView whose id the
 * subclass gives. A child that is missing from the layout is skipped.
 */
public class StatisticsItem extends LinearLayout {
    private final int titleId;
    private final int valueId;
    private final int unitsId;

    protected StatisticsItem(Context context, AttributeSet attrs, int titleId, int valueId, int unitsId) {
        super(context, attrs);
        this.titleId = titleId;
        this.valueId = valueId;
        this.unitsId = unitsId;
    }

    public void setTitle(String title) {
        setChildText(titleId, title);
    }

    public void setValue(String value) {
        setChildText(valueId, value);
    }

    public void setUnits(String units) {
        setChildText(unitsId, units);
    }

    protected void setChildText(int childId, String text) {
        TextView textView = (TextView) findViewById(childId);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
