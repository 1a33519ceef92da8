package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;

import com.lorbebex.resources.R;

/**
 * A statistic of the sidebar next to the map.
 */
public class StatisticsSidebarItem extends StatisticsItem {
    public StatisticsSidebarItem(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.statistic_title, R.id.statistic_value, R.id.statistic_units);
    }
}
