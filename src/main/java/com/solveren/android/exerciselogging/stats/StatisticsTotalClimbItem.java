/*
 * Details item for total climb whose climb text goes into the ordinary value child.
 */
package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Total climb of the details view.
 */
public class StatisticsTotalClimbItem extends StatisticsDetailsItem {
    public StatisticsTotalClimbItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only an alias: it is the same as calling setValue.
     */
    public void setClimbText(String text) {
        setValue(text);
    }
}
