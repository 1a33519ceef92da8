package com.lorbebex.noom.trainer.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.DatabaseLoadingAdapter;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.lorbebex.noom.trainer.database.TaskContentTable;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.TaskContentFilter;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Input Box for searching and filtering available tasks.
 * It loads tasks in the background, it is possible that not all available tasks
 * will have loaded by the time a user enters the fragment.
 */
public class SearchAvailableTasksFragment extends ListFragment {

    /**
     * Set in onViewCreated, so it is null before that.
     */
    private FragmentContext context;
    private SearchAvailableTasksAdapter adapter;
    private View containerView;
    private boolean dataRequested;

    public SearchAvailableTasksFragment() {
    }

    // --==[ Lifecycle Methods ]==--
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onViewCreated can find the search box.
        containerView = inflater.inflate(R.layout.available_tasks_screen, container, false);
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = new FragmentContext(this);

        // Create and set the adapter.
        adapter = new SearchAvailableTasksAdapter(context, new ArrayList<TaskDecorator>());
        dataRequested = false;
        // The adapter starts empty; LoadDataTask fills it once the content database is available.
        setListAdapter(adapter);

        // Add the text watcher for filtering content based on user search.
        EditText filterText = (EditText) containerView.findViewById(R.id.available_tasks_search_box);
        // Every text change runs the adapter's filter with the current text.
        filterText.addTextChangedListener(new SearchTextWatcher(adapter.getFilter()));
        filterText.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load the data in the background.
        final TaskContentDatabaseDefinition taskContentDatabaseDefinition = TaskContentDatabaseDefinition.getInstance();

        // Runs once per created view. Loaded items are appended to the adapter, which is not
        // cleared first.
        if (dataRequested) {
            return;
        }
        dataRequested = true;
        taskContentDatabaseDefinition.getManager(context).requestDatabase(new DatabaseLoadingAdapter<TaskContentDatabaseDefinition>() {
            @Override
            public void onDatabaseAvailable(PreloadedDatabase<TaskContentDatabaseDefinition> database) {
                new LoadDataTask(context, adapter, database).executeInParallel();
            }
        });
    }

    // --==[ Async Task For Fetching The Task Data ]==--
    static class LoadDataTask extends NoomAsyncTask<Void, Void, List<TaskDecorator>> {

        private final Context context;
        private final SearchAvailableTasksAdapter adapter;
        private final PreloadedDatabase<TaskContentDatabaseDefinition> database;

        /**
         * Static, so it holds the context, adapter and database itself and keeps no reference to
         * the fragment.
         */
        public LoadDataTask(Context context, SearchAvailableTasksAdapter adapter, PreloadedDatabase<TaskContentDatabaseDefinition> database) {
            super(context);

            this.context = context;
            this.adapter = adapter;
            this.database = database;
        }

        @Override
        protected List<TaskDecorator> performInBackground(Void... params) {

            TaskContentTable taskContentTable = new TaskContentTable(database);
            // Only published content is loaded. Content that does not match the current language
            // is then removed from the same list.
            List<TaskContent> all = taskContentTable.getPublishedContent();

            // Remove content that does not fit the user's current language.
            TaskContentFilter.removeContentBasedOnUserLanguage(all, LocaleUtils.getCurrentLanguage());

            List<TaskDecorator> decoratedTasks = new ArrayList<TaskDecorator>();

            Calendar now = Calendar.getInstance();
            Calendar beginningOfDay = DateUtils.getBeginningOfDay(now);

            // Decorate the task content.
            for (TaskContent content : all) {
                // Each content item becomes a web task with a fresh random UUID and the start of
                // today, so adding it stores a new task for today. Content that yields no
                // decorator is skipped.
                Task task = content.asWebTask();
                task.setUuid(UUID.randomUUID());
                task.setTime(beginningOfDay);

                TaskDecorator decorator = TaskDecorator.decorateTask(task, context);
                if (decorator != null) {
                    decoratedTasks.add(decorator);
                }
            }

            return decoratedTasks;
        }

        @Override
        protected void onPostExecute(List<TaskDecorator> result) {
            super.onPostExecute(result);

            // Add all of the data to the adapter
            for (TaskDecorator task : result) {
                // Runs on the UI thread. Once a filter has run, add() puts items only into the
                // master copy, so they appear after the next search.
                adapter.add(task);
            }

            adapter.notifyDataSetChanged();
        }
    }
}
