package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;

import com.lorbebex.resources.R;

/**
 * Total climb of the details view.
 */
public class StatisticsTotalClimbItem extends StatisticsItem {
    public StatisticsTotalClimbItem(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.statistics_title, R.id.statistics_value, R.id.statistics_units);
    }

    public void setClimbText(String text) {
        setValue(text);
    }
}
