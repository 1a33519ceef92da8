/*
 * Serves a RecyclerView whose items are prebuilt Views kept in views, with the budget-bars
 * container always at index 0 and task and other views after it. onBindViewHolder moves the item's
 * View into the holder's FrameLayout, and onViewRecycled empties it so the View can be attached
 * again elsewhere. remove and getViews use positions that skip the header, while add, addToBottom
 * and addLast place views by raw index. Each change calls the matching notify method.
 */
package com.lorbebex.noom.coach;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class TaskListAdapter extends RecyclerView.Adapter {

    /**
     * The first view in views is the budgetBarsList. We need to push back access to the key, so increment by 1.
     */
    private final int TOP_VIEW_OFFSET = 1;
    private LayoutInflater inflater;
    /**
     * Index 0 holds the budget-bars header; clear keeps it.
     */
    private List<View> views;
    private CoachScreenBudgetBarsController coachScreenBudgetBarsController;
    private LinearLayout budgetBars;
    private View budgetBarsList;

    public TaskListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        views = new ArrayList<>();
        setupBudgetBarContainer();
    }

    /**
     * The header starts hidden and is shown on the first updateBudgetBarContainer call.
     */
    private void setupBudgetBarContainer(){
        budgetBarsList = inflater.inflate(R.layout.coach_screen_budget_bars_list, null);
        budgetBars = (LinearLayout) budgetBarsList.findViewById(R.id.budget_bar_list);
        views.add(budgetBarsList);
        budgetBarsList.setVisibility(View.GONE);
    }

    public void updateBudgetBarContainer(Context context, FoodDay foodDay){
        // The first call builds the controller and shows the header; later calls only pass new
        // data.
        if(coachScreenBudgetBarsController == null) {
            budgetBarsList.setVisibility(View.VISIBLE);
            coachScreenBudgetBarsController = new CoachScreenBudgetBarsController(context, budgetBarsList);
            coachScreenBudgetBarsController.addBudgetBars(foodDay, true);
        } else {
            coachScreenBudgetBarsController.update(foodDay);
        }
    }

    public void updateBudgetBarContainerVisibility(boolean isWeekStatusViewVisible){
        if(budgetBarsList != null) {
            // The header follows the week status view's visibility, and item 0 is rebound only
            // when that visibility actually changed.
            boolean changed = ViewUtils.setVisibilityIfChanged(budgetBarsList, isWeekStatusViewVisible);
            if (changed) {
                notifyItemChanged(0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View container = inflater.inflate(R.layout.single_task_list_view, parent, false);
        return new TaskListViewHolder(container);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions index views directly, so position 0 binds the header.
        View viewToBind = views.get(position);

        ((TaskListViewHolder) holder).replaceTaskView(viewToBind);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Emptying the container detaches the View so another holder can take it.
        super.onViewRecycled(holder);
        ((TaskListViewHolder) holder).clearContainer();
    }

    @Override
    public int getItemCount() {
        return views.size();
    }

    public void clear() {
        // Removes everything after index 0; with only the header present the range is empty.
        views.subList(1, views.size()).clear();
        notifyDataSetChanged();
    }

    public void add(View view) {
        // A non-TaskView goes right under the header; a TaskView goes before the first TaskView.
        // Example: views [header, A, T1, T2] gives getViews [A, T1, T2], A moves the index to 2,
        // T1 stops the loop, so the new view lands before T1.
        int indexToInsert = TOP_VIEW_OFFSET;

        if (view instanceof TaskView) {
            for (View v : getViews()) {
                if (v instanceof TaskView) {
                    break;
                }
                indexToInsert++;
            }
        }

        views.add(indexToInsert, view);
        notifyItemInserted(indexToInsert);
    }

    /**
     * Adds the view at the bottom of the task views, above any trailing non-TaskView views.
     *
     * @param view The view to add to the bottom
     */
    public void addToBottom(View view) {
        // Example: [header, T1, T2, F] scanned from the end: F lowers the index to 3, T2 stops, so
        // the TaskView lands between T2 and F; a non-TaskView is appended at the end.
        int indexToInsert = views.size();
        ListIterator<View> listIterator = views.listIterator(views.size());

        if (view instanceof TaskView) {
            while (listIterator.hasPrevious()) {
                View v = listIterator.previous();
                if (v instanceof TaskView) {
                    break;
                }
                indexToInsert--;
            }
        }

        // With no TaskView the scan passes the header and reaches 0, so this keeps the header at
        // index 0.
        indexToInsert = Math.max(TOP_VIEW_OFFSET, indexToInsert);

        views.add(indexToInsert, view);
        notifyItemInserted(indexToInsert);
    }

    public void addLast(View view) {
        // Appended after everything, including trailing non-TaskViews.
        views.add(view);
        notifyItemInserted(views.size() - 1);
    }

    public View remove(int position) {
        // Position counts from the first view after the header, so 0 removes views[1].
        int i = position + TOP_VIEW_OFFSET;
        View removed = views.remove(i);
        notifyItemRemoved(i);
        return removed;
    }

    public List<View> getViews() {
        // Read-only, header excluded, and indexed the same way as remove.
        return Collections.unmodifiableList(views.subList(TOP_VIEW_OFFSET, views.size()));
    }

    public void moveViewToTop(int viewPosition) {
        // The view is reinserted by add's rules, so a TaskView lands before the first remaining
        // TaskView, not always directly under the header.
        View view = remove(viewPosition);
        add(view);
    }

    public CoachScreenBudgetBarsController getCoachScreenBudgetBarsController() {
        return coachScreenBudgetBarsController;
    }

    public View getBudgetBarView(int index) {
        return budgetBars.getChildAt(index);
    }

    public int getBudgetBarCount() {
        return budgetBars.getChildCount();
    }

    /**
     * Each holder wraps a FrameLayout that hosts one shared View at a time.
     */
    private static class TaskListViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout container;

        public TaskListViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.single_task_view_container);
        }

        public void clearContainer() {
            container.removeAllViews();
        }

        public void replaceTaskView(View view) {
            // A View can have one parent only, and a previous holder may still hold it.
            ViewUtils.detachFromParent(view);
            container.addView(view, 0);
        }
    }



}
