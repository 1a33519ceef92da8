/*
 * Backs the task search list. It holds TaskDecorators, renders each as a TaskView and filters them
 * by a case-insensitive substring of the title, plus the content id for web tasks. A tap offers to
 * preview a task or store it as one of today's tasks. filteredItems is what the list shows;
 * unFilteredItems stays null until the first filter run and then keeps the full set. mLock guards
 * both lists between add and the background filtering, and publishResults swaps in the visible
 * list on the UI thread.
 */
package com.lorbebex.noom.trainer.debug;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.solveren.wlc.ui.tasklist.taskviews.TaskViewFactory;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Custom adapter for the SearchAvailableTasksFragment. The adapter binds data to task views, as well as providing
 * search filtering provided by TaskSearchFilter.
 */
public class SearchAvailableTasksAdapter extends ArrayAdapter<TaskDecorator> implements View.OnClickListener {

    private FragmentContext context;

    // A copy of all of the task decorators regardless of if they passed the filter.
    private ArrayList<TaskDecorator> unFilteredItems = null;

    // The filtered item list displaying only the task decorators that pass the filter.
    private List<TaskDecorator> filteredItems;

    private Filter searchFilter;
    private final Object mLock = new Object();

    public SearchAvailableTasksAdapter(FragmentContext context, ArrayList<TaskDecorator> items) {
        // The -1 resource id is never used because getView builds its own views; filteredItems
        // starts as the same list object handed to the base class.
        super(context, -1, items);
        this.context = context;
        this.filteredItems = items;
    }

    @Override
    public void add(TaskDecorator object) {

        synchronized (mLock) {
            // Once filtering has begun, new items go to the full list and only appear after the
            // next filter run; before that they go straight into the visible list. This override
            // does not notify, so callers call notifyDataSetChanged.
            if (unFilteredItems != null) {
                unFilteredItems.add(object);
            } else {
                filteredItems.add(object);
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TaskDecorator task = getItem(position);

        TaskView view = null;

        if (task != null) {
            // Each call builds a new TaskView from the factory, with convertView ignored, and the
            // adapter itself handles its clicks.
            view = TaskViewFactory.createViewForTask(context, task);
            view.updateView(false);
            view.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // Only clicks on TaskViews open the dialog; any other view is ignored.
        if (v instanceof TaskView) {
            TaskView taskView = (TaskView) v;

            final TaskDecorator task = taskView.getTask();

            // Ask whether to preview the task or add it to today's tasks.
            SimpleDialog.createSimpleDialog(context)
                        .withTitle("Add/Preview Task")
                        .withText("Select to either preview a task or add it to today's tasks.")
                        .withPositiveButton(R.string.noom_search_tasks_add_button)
                        .withNegativeButton(R.string.noom_search_tasks_preview_button)
                        .withOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive stores the task and closes the screen; negative
                                // previews it through doAction; any other button does nothing.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        addTaskForCurrentDayAndFinish(task);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        task.doAction(context);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show();
        }
    }

    /**
     * Adds {@code task} to the database for the current day and ends the activity.
     * @param task  The task to add.
     */
    private void addTaskForCurrentDayAndFinish(final TaskDecorator task) {
        // The task's time is reset to the start-of-day Calendar from DateUtils, so it is stored as
        // a task of the current day.
        Calendar beginningOfDay = DateUtils.getBeginningOfDay(Calendar.getInstance());
        task.setTime(beginningOfDay);
        TasksTable.getInstance(context).insertTask(task, false);

        // The hosting screen closes right after the insert, so one visit adds at most one task.
        context.finish();
    }

    @Override
    public Filter getFilter() {

        // Created lazily and then reused, so every search goes through the same filter instance.
        if (searchFilter == null) {
            searchFilter = new TaskSearchFilter();
        }
        return searchFilter;
    }

    @Override
    public int getCount() {
        // A null visible list counts as empty.
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public TaskDecorator getItem(int position) {
       // Positions index the visible filtered list, not the full one.
       return filteredItems.get(position);
    }

    @Override
    public int getPosition(TaskDecorator item) {
        return filteredItems.indexOf(item);
    }

    /**
     * This TaskSearchFilter filters the available tasks by title and, for web tasks, by content id.
     */
    private class TaskSearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            String curPrefix = prefix.toString();
            FilterResults results = new FilterResults();

            // On the first run the current visible list is copied as the full set; after that
            // filteredItems is only replaced by filter results.
            if (unFilteredItems == null) {
                synchronized (mLock) {
                    unFilteredItems = new ArrayList<TaskDecorator>(filteredItems);
                }
            }

            // An empty search returns a copy of every item.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<TaskDecorator> list = new ArrayList<TaskDecorator>(unFilteredItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                ArrayList<TaskDecorator> newValues = new ArrayList<TaskDecorator>();

                final ArrayList<TaskDecorator> snapshot;
                synchronized (mLock) {
                    // The snapshot is taken under the lock, so add calls during the loop cannot
                    // change the list being iterated.
                    snapshot = new ArrayList<TaskDecorator>(unFilteredItems);
                }

                for (TaskDecorator value : snapshot) {
                    String searchString = value.getTitle();

                    if (value.getType() == Task.TaskType.WEB) {
                        WebTaskDecorator webTaskDecorator = (WebTaskDecorator) value;
                        // For example, title Sleep Better with content id abc gives Sleep
                        // Better|abc, so searching abc matches the web task.
                        searchString += "|" + webTaskDecorator.getContentId();
                    }

                    // Both sides are lowercased with the default locale and compared with
                    // contains, so the text can match anywhere, not only at the start.
                    if (searchString.toLowerCase(Locale.getDefault()).contains(curPrefix.toLowerCase(Locale.getDefault()))) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Store the filtered items locally.
            filteredItems = (List<TaskDecorator>) results.values;

            // With zero matches the list is invalidated instead of just refreshed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
