/*
 * Declares a details-view statistic whose title, value and units children use the
 * statistics_title, statistics_value and statistics_units ids.
 */
package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;

import com.lorbebex.resources.R;

/**
 * A statistic of the large details view.
 */
public class StatisticsDetailsItem extends StatisticsItem {
    public StatisticsDetailsItem(Context context, AttributeSet attrs) {
        // These ids are those of the large details layout, which differ from the sidebar's
        // statistic_* ids.
        super(context, attrs, R.id.statistics_title, R.id.statistics_value, R.id.statistics_units);
    }
}
