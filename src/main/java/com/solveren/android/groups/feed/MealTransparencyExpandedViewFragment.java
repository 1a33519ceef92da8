/*
 * Shows weekly meal-logging data, passed in as a JSON string argument, in an expandable list with
 * one group per week. onCreateView reads and parses the argument and finishes the screen when the
 * argument is empty or cannot be parsed. onViewCreated then builds the week parents, finds the
 * largest weekly meal total for the adapter, and adds listeners that collapse the previously
 * opened week and report each expansion. The parsed data, the parents list and the list view are
 * fields shared between these steps, so onViewCreated relies on onCreateView having run first.
 */
package com.solveren.android.groups.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.android.groups.model.post.MealTransparencyListParent;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.post.MealTransparencyPostData;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.ArrayList;

public class MealTransparencyExpandedViewFragment extends BaseFragment {
    public static final String INTENT_EXTRA_MEAL_DATA = "MEAL_DATA";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = new FragmentContext(this);
        Bundle extras = context.getStartingArguments();

        // A null or empty extra goes to the else branch and finishes the host before any parsing
        // is tried.
        if (!StringUtils.isEmpty(extras.getString(INTENT_EXTRA_MEAL_DATA))) {
            String data = extras.getString(INTENT_EXTRA_MEAL_DATA);
            // A null result from the parse is checked just below and also finishes the screen.
            postData = JsonUtils.fromJsonNoRethrow(data, MealTransparencyPostData.class);
            if (postData == null)
                context.finish();
        }

        else {
            context.finish();
        }
        
        // The layout is inflated even after finish was requested, because a view must still be
        // returned; onViewCreated then stops early on the null postData.
        return inflater.inflate(R.layout.groups_meal_transparency_expandable_list,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing is built when parsing failed, so the list stays empty.
        if (this.postData == null)
            return;

        this.parents = new ArrayList<MealTransparencyListParent>();

        // The parents are filled in the order the data lists the weeks, and the returned maximum
        // lets the adapter scale every week against the busiest one.
        int maxTotalMeals = createListFromMealData(this.postData, this.parents);

        final MealTransparencyExpandableListAdapter adapter = new MealTransparencyExpandableListAdapter(
                this.context, this.parents, maxTotalMeals);

        View header = this.context.getLayoutInflater().inflate(
                R.layout.groups_meal_transparency_header, null);

        this.listView = (ExpandableListView) view
                .findViewById(R.id.groups_meal_transparency_expandable_list);

        this.listView.addHeaderView(header);

        this.listView.setAdapter(adapter);
        this.registerForContextMenu(this.listView);
        
        // Null indicators remove the default expand arrows, and a zero divider height removes the
        // lines between rows.
        this.listView.setGroupIndicator(null);
        this.listView.setChildIndicator(null);
        this.listView.setDividerHeight(0);
        
        //only one group can be expanded at a time
        this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // -1 means no week has been expanded yet; the value lives in the listener object, so
            // it carries over from one expansion to the next.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                MealTransparencyListParent p = parents.get(groupPosition);
                p.setSelected(true);

                // Example: week 0 is open and previousGroup is 0; expanding week 2 collapses week
                // 0, which clears its selected flag in the collapse listener, and previousGroup
                // becomes 2.
                if ((previousGroup > -1) && (groupPosition != previousGroup)) {
                    listView.collapseGroup(previousGroup);
                }

                previousGroup = groupPosition;
                // The event carries the week's start date, formatted by the adapter.
                NoomGroupsUtilities.sendEventToServer(
                        "meal_transparency_week_clicked",
                        adapter.getDateInStringFormat(p.getStartDate()));
            }
        });

        this.listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Keeps each parent's selected flag in step with its expanded state, which the
                // expand listener sets to true.
                if (parents.get(groupPosition).getSelected()) {
                    parents.get(groupPosition).setSelected(false);
                }
            }
        });

        // Expanding the first week here runs the expand listener, so that week is marked selected,
        // an event is sent and previousGroup becomes 0.
        if (!this.parents.isEmpty())
            this.listView.expandGroup(0);
    }

    /**
     * Returns the largest weekly total and appends one parent per week; for example, totals 5, 12
     * and 9 return 12. Empty meal data returns 0 and leaves the list empty.
     */
    private int createListFromMealData(MealTransparencyPostData data,
            ArrayList<MealTransparencyListParent> parents) {

        int maxTotalMeals = 0;

        for (MealTransparencyPostData.WeeklyMealData weeklyData : data.getMealData()) {
            int totalMeals = weeklyData.getTotalMeals();
            if (maxTotalMeals < totalMeals)
                maxTotalMeals = totalMeals;

            parents.add(new MealTransparencyListParent(weeklyData));
        }

        return maxTotalMeals;
    }

    private FragmentContext context;
    private ArrayList<MealTransparencyListParent> parents;
    private ExpandableListView listView;
    private MealTransparencyPostData postData;
}
