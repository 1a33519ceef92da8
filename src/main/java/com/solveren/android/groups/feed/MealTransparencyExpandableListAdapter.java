/*
 * Adapts a list of weeks of meal data for an expandable list. Each group row shows a week label, a
 * meal count and a bar whose layout weight scales the count against maxTotalMeals. Each group has
 * exactly one child, which shows the week's date range and a grid of members. Both kinds of row
 * are inflated fresh on every call instead of reusing convertView.
 */
package com.solveren.android.groups.feed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.android.groups.model.post.MealTransparencyListParent;
import com.solveren.wlc.ui.common.EmbeddableGridView;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MealTransparencyExpandableListAdapter extends BaseExpandableListAdapter{

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<MealTransparencyListParent> parents;
    /**
     * Count that the bar weights are scaled against; at 0 the float division yields Infinity or
     * NaN.
     */
    private int maxTotalMeals;


    public MealTransparencyExpandableListAdapter(Context context, ArrayList<MealTransparencyListParent> groups, int maxTotalMeals){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.parents = groups;
        this.maxTotalMeals = maxTotalMeals;
    }



    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        MealTransparencyListParent group = parents.get(groupPosition);
        convertView = inflater.inflate(R.layout.groups_meal_transparency_week_item, parent, false);
        CustomFontView weekLabel = (CustomFontView) convertView.findViewById(R.id.week_label);
        CustomFontView count = (CustomFontView) convertView.findViewById(R.id.count);
        View barView = convertView.findViewById(R.id.bar);
        int number = group.getCount();
        String label = "";
        // Labels depend on position: 0 is this week and 1 is last week, so the list is expected
        // newest first. Later rows show their formatted start date.
        if(groupPosition == 0) {
                label = context.getString(R.string.meal_transparency_this_week);
            }
        else if(groupPosition == 1) {
                label = context.getString(R.string.meal_transparency_last_week);
            }
        else{
                Calendar day = group.getStartDate();
                label = getDateInStringFormat(day);
            }


        // Multiplied before the float division. For example, 7 meals with a maximum of 21 gives
        // 33.3, and getParamsForWeight then makes the weight 34.3.
        float barWeight = 100 * number / (float)this.maxTotalMeals;
        weekLabel.setText(label);
        count.setText(Integer.toString(number));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)barView.getLayoutParams();
        params = getParamsForWeight(params, barWeight);
        barView.setLayoutParams(params);
        // No reset branch is needed because the row was just inflated with the layout's default
        // colours.
        if(group.getSelected()){
            weekLabel.setTextColorId(R.color.sea_light);
            count.setTextColorId(R.color.sea_light);
            barView.setBackgroundColor(context.getResources().getColor(R.color.sea_light));
        }

        return convertView;

    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.groups_meal_transparency_members, parent, false);
        MealTransparencyListParent group = parents.get(groupPosition);

        EmbeddableGridView embeddableGridView = (EmbeddableGridView) convertView.findViewById(R.id.gridView);
        // Sizing the grid to the full member count lets it show every cell inside the list without
        // scrolling itself.
        embeddableGridView.setTotalCount(parents.get(groupPosition).getMemberList().size()); // Set total number of cells so it doesn't scroll
        embeddableGridView.setAdapter(new MealTransparencyMemberListAdapter(context, parents.get(groupPosition).getMemberList()));

        Calendar day = group.getStartDate();
        String label = this.getStartAndEndDates(day);

        TextView weekRange = (TextView)convertView.findViewById(R.id.groups_meal_transparency_week);
        weekRange.setText(label);
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The single child is drawn straight from the group data, so no child object is exposed.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each week has exactly one child row: its member grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return parents.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isEmpty(){
        return parents == null || parents.isEmpty();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which stay stable only while the list is unchanged.
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    private LinearLayout.LayoutParams getParamsForWeight(LinearLayout.LayoutParams params, float weight){
        // The +1 keeps a visible sliver for empty weeks: a count of 0 gives weight 1 instead of 0.
        params.weight = weight + 1;
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    public String getDateInStringFormat(Calendar day){
        // A new formatter is built for each call from the resource pattern in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.meal_transparency_date_format), Locale.getDefault());
        return formatter.format(day.getTime());
    }

    private String getStartAndEndDates(Calendar day){
        // Duplicate so we don't mutate the underlying calendar!
        Calendar dayEnd = (Calendar)day.clone();
        // Adding 6 days gives a 7-day inclusive range; a start on the 1st ends on the 7th. Working
        // on the clone leaves the group's start date unchanged.
        dayEnd.add(Calendar.DATE, 6);
        return context.getString(R.string.meal_transparency_date_range,
                this.getDateInStringFormat(day), this.getDateInStringFormat(dayEnd));
    }
}
