/*
 * Gives the full-screen statistics panel typed lookups of its item children by id and forwards a
 * tap on the panel to one registered listener. Dynamic versus stored mode is read from the view's
 * tag, which the layout sets. Each getter looks its child up afresh rather than caching it. The
 * caller fills the returned items and decides whether the steps row is shown.
 */
package com.solveren.android.exerciselogging.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorbebex.resources.R;

/**
 * The large statistics view that covers the map. A tap on it switches back to the sidebar. It is
 * dynamic (live workout) when its layout tags it "dynamic", else it shows a stored exercise.
 */
public class StatisticsDetailsView extends LinearLayout implements View.OnClickListener {

    /**
     * Implemented by whoever owns both statistics views, so it can swap the details panel for the
     * sidebar.
     */
    public interface DetailsViewListener {
        void onSwitchToSidebarView();
    }

    /**
     * Compared with the view's tag; any other tag, or none, means the panel shows a stored
     * exercise.
     */
    private static final String DYNAMIC_TAG = "dynamic";

    /**
     * Null until set; a tap before then does nothing.
     */
    private DetailsViewListener detailsViewListener;

    public StatisticsDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The whole panel is one click target, so a tap anywhere that no child consumes switches
        // back.
        setOnClickListener(this);
    }

    public void setDetailsViewListener(DetailsViewListener listener) {
        detailsViewListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (detailsViewListener != null) {
            detailsViewListener.onSwitchToSidebarView();
        }
    }

    /**
     * equals is called on the constant, so a null tag simply gives false.
     */
    public boolean isDynamic() {
        return DYNAMIC_TAG.equals(getTag());
    }

    /**
     * GONE also frees the row's space, so the other items close up. The layout must contain the
     * steps item, or the getter returns null.
     */
    public void showStepsDisplay(boolean show) {
        getStepsDisplay().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null if the id is absent, and throws a ClassCastException if the layout puts another
     * view type under this id. The same applies to every getter below.
     */
    public StatisticsDetailsItem getStepsDisplay() {
        return (StatisticsDetailsItem) findViewById(R.id.statistics_details_steps);
    }

    public StatisticsDetailsItem getTimeDisplay() {
        return (StatisticsDetailsItem) findViewById(R.id.statistics_details_time);
    }

    public StatisticsPositionItem getPositionDisplay() {
        return (StatisticsPositionItem) findViewById(R.id.statistics_details_position);
    }

    public StatisticsDetailsItem getDistanceDisplay() {
        return (StatisticsDetailsItem) findViewById(R.id.statistics_details_distance);
    }

    public StatisticsTotalClimbItem getTotalClimbDisplay() {
        return (StatisticsTotalClimbItem) findViewById(R.id.statistics_details_total_climb);
    }

    public StatisticsDetailsItem getCaloriesDisplay() {
        return (StatisticsDetailsItem) findViewById(R.id.statistics_details_calories);
    }

    public StatisticsDetailsItem getPaceDisplay() {
        return (StatisticsDetailsItem) findViewById(R.id.statistics_details_pace);
    }

    public StatisticsDetailsPaceItem getPaceDetailsDisplay() {
        return (StatisticsDetailsPaceItem) findViewById(R.id.statistics_details_pace_details);
    }

    public StatisticsDetailsItem getExerciseTypeDisplay() {
        return (StatisticsDetailsItem) findViewById(R.id.statistics_details_exercise_type);
    }
}
