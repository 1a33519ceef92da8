/*
 * Extends the details statistic with three extra text children for average, minimum and maximum
 * pace. Each setter writes through the inherited lookup, which skips a child the layout lacks.
 */
package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;

import com.lorbebex.resources.R;

/**
 * Average, minimum and maximum speed or pace of the details view.
 */
public class StatisticsDetailsPaceItem extends StatisticsDetailsItem {
    public StatisticsDetailsPaceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pass text that is already formatted; no unit conversion happens here, and the same holds for
     * the min and max setters.
     */
    public void setAvgPaceText(String text) {
        setChildText(R.id.statistics_avg_pace, text);
    }

    public void setMinPaceText(String text) {
        setChildText(R.id.statistics_min_pace, text);
    }

    public void setMaxPaceText(String text) {
        setChildText(R.id.statistics_max_pace, text);
    }
}
