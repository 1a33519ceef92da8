/*
 * Shows the pedometer history as a list. When the view is created, it reads the daily summaries
 * once from the ActivityCache over the ActivityMonitorDatabase instance and hands them to a
 * PedometerHistoryAdapter. The list is not reloaded afterward.
 */
package com.solveren.wlc.pedometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.resources.R;

import java.util.List;

public class PedometerHistoryFragment extends BaseFragment {

    private FragmentContext context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pedometer_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);

        ListView list = (ListView) view.findViewById(R.id.history_list);

        ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
        ActivityCache activityCache = ActivityCache.getInstance(db);
        // The summaries are read on the calling thread during view creation, and their order
        // becomes the row order.
        List<ActivityDaySummary> history = activityCache.getDailySummaries();
        list.setAdapter(new PedometerHistoryAdapter(context, history));
    }
}
