package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorbebex.resources.R;

/**
 * The column of statistics beside the map. A tap on it opens the details view. It is dynamic
 * (live workout) when its layout tags it "dynamic"; then its first slot shows steps, else time.
 */
public class StatisticsSidebarView extends LinearLayout implements View.OnClickListener {

    public interface SidebarViewListener {
        void onSwitchToDetailsView();
    }

    private static final String DYNAMIC_TAG = "dynamic";

    private SidebarViewListener sidebarViewListener;

    public StatisticsSidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSidebarControlListener(SidebarViewListener listener) {
        sidebarViewListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (sidebarViewListener != null) {
            sidebarViewListener.onSwitchToDetailsView();
        }
    }

    public boolean isDynamic() {
        return DYNAMIC_TAG.equals(getTag());
    }

    public StatisticsSidebarItem getTimeOrStepsDisplay() {
        return (StatisticsSidebarItem) findViewById(R.id.statistics_sidebar_time_or_steps);
    }

    public StatisticsSidebarItem getDistanceDisplay() {
        return (StatisticsSidebarItem) findViewById(R.id.statistics_sidebar_distance);
    }

    public StatisticsSidebarItem getCaloriesDisplay() {
        return (StatisticsSidebarItem) findViewById(R.id.statistics_sidebar_calories);
    }

    public StatisticsSidebarItem getPaceDisplay() {
        return (StatisticsSidebarItem) findViewById(R.id.statistics_sidebar_pace);
    }
}
