/*
 * Details item that adds latitude, longitude and altitude text children to the inherited title,
 * value and units. Each setter writes through the shared child lookup, so a row the layout lacks
 * is skipped.
 */
package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;

import com.lorbebex.resources.R;

/**
 * Current latitude, longitude and altitude of the details view.
 */
public class StatisticsPositionItem extends StatisticsDetailsItem {
    public StatisticsPositionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes finished text; formatting coordinates into degrees or other notation is the caller's
     * job.
     */
    public void setLatitudeText(String text) {
        setChildText(R.id.statistics_latitude, text);
    }

    public void setLongitudeText(String text) {
        setChildText(R.id.statistics_longitude, text);
    }

    public void setAltitudeText(String text) {
        setChildText(R.id.statistics_altitude, text);
    }
}
