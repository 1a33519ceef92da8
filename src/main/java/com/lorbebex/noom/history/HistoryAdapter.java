/*
 * Backs a list with one row per HistoryDay, taken from a HistoryFeed that HistoryAdapterLoaderTask
 * builds in the background. A load is started by maybeAsynchronouslyLoadHistoryFeed or
 * asynchronouslyLoadHistoryFeed, which show the loading view and cancel any earlier task. When the
 * result arrives, onHistoryFeedLoaded swaps in the new feed, refreshes the list and hides the
 * loading view. Each row has a headline followed by food, exercise and weigh-in rows built by
 * three renderers, and the adapter itself is passed to them as the click listener. Clicks are
 * routed by row type to a details screen, a food day screen or a weigh-in dialog, and deleting a
 * weigh-in triggers a full reload.
 */
package com.lorbebex.noom.history;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.history.HistoryDetailsActivity;
import com.solveren.android.foodlogging.TodayFragment;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.android.externalDataSync.ExternalDataUtils;
import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.shared.Platform;
import com.solveren.shared.datastore.Action;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.LoadingViewWithRetryController;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.List;

public class HistoryAdapter
    extends BaseAdapter
    implements View.OnClickListener, LoadingViewWithRetryController.OnUserRequestedRetryListener,
    HistoryAdapterLoaderTask.OnHistoryFeedLoadedListener {

    private final LayoutInflater inflater;
    private final ExerciseRowRenderer exerciseRowRenderer;
    private final FoodRowRenderer foodRowRenderer;
    private final WeighInRowRenderer weighInRowRenderer;
    /**
     * The most recent load task, kept so that a newer load can detach its listener and cancel it.
     */
    private HistoryAdapterLoaderTask loaderTask;
    private FragmentContext context;
    /**
     * Null until the first load finishes; getCount treats null as an empty list.
     */
    public HistoryFeed historyFeed;
    private View loadingView;

    public HistoryAdapter(FragmentContext context) {
        super();
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Looked up in the fragment's root view rather than in a row, so that view must already
        // exist when the adapter is constructed; later setVisibility calls use this reference
        // directly.
        loadingView = context.getRootView().findViewById(R.id.loading_view_switcher);
        exerciseRowRenderer = new ExerciseRowRenderer(context);
        foodRowRenderer = new FoodRowRenderer(context);
        weighInRowRenderer = new WeighInRowRenderer(context);
    }

    @Override
    public void onHistoryFeedLoaded(HistoryFeed result) {
        // The whole feed is replaced rather than merged, and notifyDataSetChanged makes the list
        // ask again for the count and for each visible row.
        historyFeed = result;
        notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Relies on the feed being non-null, which holds only while getCount has returned a
        // nonzero size.
        HistoryDay historyDay = historyFeed.getHistoryDay(position);
        Calendar calendar = historyDay.getCalendar();
        // A recycled row still carries the previous day's content, so both render methods reset
        // visibility and text and rebuild the entry rows on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_row_layout, null);
        }
        renderHeadline(convertView, historyDay, calendar);
        renderContent(convertView, historyDay);

        return convertView;
    }

    private void renderHeadline(View rootView, HistoryDay historyDay, Calendar calendar) {
        TextView goalsCompleted = (TextView)rootView.findViewById(R.id.history_row_goals_completed);
        String title;
        // Summary days show a fixed subtitle and never a goal count.
        if (historyDay.getIsSummaryDay()) {
            title = context.getString(R.string.history_summary_subtitle);
            goalsCompleted.setVisibility(View.GONE);
        } else {
            title = DateFormatUtils.formatRelativeDayDate(context, calendar, false);
            // The goal count appears only for days with a nonzero score, formatted with two
            // arguments; for example, 3 goals completed out of 5 are passed in that order.
            if (historyDay.getHasNonZeroNoomScore()) {
                goalsCompleted.setVisibility(View.VISIBLE);
                goalsCompleted.setText(
                    context.getString(
                        R.string.history_goals_completed,
                        historyDay.getGoalsCompleted(),
                        historyDay.getNumberOfGoals()));
            } else {
                goalsCompleted.setVisibility(View.GONE);
            }
        }

        TextView headline = (TextView)rootView.findViewById(R.id.history_row_headline);
        headline.setText(title);
    }

    private void renderContent(View rootView, HistoryDay historyDay) {

        LinearLayout historyEntriesLayout = (LinearLayout)rootView.findViewById(R.id.history_row_content_rows);
        // Clears the entry rows left over from a recycled view before new ones are added.
        historyEntriesLayout.removeAllViews();
        if (historyDay.hasALoggedMeal()) {
            historyEntriesLayout.addView(foodRowRenderer.createRow(historyDay.getFoodInfo(), this));
        }

        Calendar rowDate = historyDay.getCalendar();
        List<ExerciseInfo> exercises = historyDay.getExercises();
        View historyRowView;
        // For a list of 3 exercises the loop visits indexes 2, 1 and 0; for an empty list, last is
        // -1 and the loop body never runs.
        int last = exercises.size() - 1;
        // Starting at -1 makes the first summary exercise always get a label, as long as no key
        // equals -1.
        int prevType = -1;
        // Newest exercises first; summary days get a label before each new summary type.
        for (int i = last; i > -1; i--) {
            ExerciseInfo exerciseInfo = exercises.get(i);
            if (historyDay.getIsSummaryDay()) {
                int type = exerciseInfo.key;
                // A label is added only when the key differs from the row before, so the reversed
                // keys A, A, B produce label, row, row, label, row.
                if (type != prevType) {
                    insertSummaryLabelViewForType(type, historyEntriesLayout);
                }
                prevType = type;
                historyRowView = exerciseRowRenderer.createSummaryRow(exerciseInfo);
            } else {
                historyRowView = exerciseRowRenderer.createRow(exerciseInfo, this);
            }
            historyEntriesLayout.addView(historyRowView);
        }

        if (historyDay.getWeighInAction() != null) {
            historyEntriesLayout.addView(weighInRowRenderer.createRow(historyDay.getWeighInAction(), this));
        }

        int backgroundColor = R.color.transparent;

        // The header turns grey only when the day produced no food, exercise or weigh-in rows at
        // all.
        if (historyEntriesLayout.getChildCount() <= 0) {
            backgroundColor = R.color.grey_light;
        }
        rootView.findViewById(R.id.history_row_header).setBackgroundResource(backgroundColor);
    }

    private void insertSummaryLabelViewForType(int type, ViewGroup historyEntriesLayout) {
        // Inflating with the layout as root attaches the label as its last child, which is why the
        // label is then read back from the final child index.
        ViewGroup.inflate(context, R.layout.history_summary_exercise_label, historyEntriesLayout);
        TextView labelView =
            (TextView)historyEntriesLayout.getChildAt(historyEntriesLayout.getChildCount() - 1);
        // A key that matches neither summary type gets an empty label.
        String prefixText = "";
        if (type == HistorySummaryType.LAST_SEVEN_DAYS.getExerciseInfoKey()) {
            prefixText = context.getString(R.string.history_summary_seven_day_prefix);
        } else if (type == HistorySummaryType.LAST_THIRTY_DAYS.getExerciseInfoKey()) {
            prefixText = context.getString(R.string.history_summary_thirty_day_prefix);
        }
        labelView.setText(prefixText);
    }

    @Override
    public int getCount() {
        return historyFeed == null ? 0 : historyFeed.getSize();
    }

    @Override
    public HistoryDay getItem(int position) {
        return historyFeed.getHistoryDay(position);
    }

    @Override
    public long getItemId(int position) {
        // The day's timestamp in milliseconds serves as a stable id for each row.
        return getItem(position).getCalendar().getTimeInMillis();
    }

    /**
     * Reloads only when there is no feed yet or the feed reports itself as stale.
     */
    public void maybeAsynchronouslyLoadHistoryFeed() {
        if (isHistoryOutOfDate()) {
            asynchronouslyLoadHistoryFeed();
        }
    }

    public void asynchronouslyLoadHistoryFeed() {
        // Detaching before cancelling ensures that an older task finishing late cannot overwrite
        // the feed from this newer load.
        if (loaderTask != null) {
            loaderTask.disconnectOnLoadedListenerAndCancelTask();
        }
        loadingView.setVisibility(View.VISIBLE);
        loaderTask = new HistoryAdapterLoaderTask(context, this);
        loaderTask.executeInParallel();
    }

    private boolean isHistoryOutOfDate() {
        return historyFeed == null ? true : historyFeed.isHistoryOutOfDate();
    }

    @Override
    public void onClick(View view) {
        // Climbs from the clicked child up to the enclosing HistoryRowView, whose data identifies
        // which kind of row was tapped.
        while (!(view instanceof HistoryRowView) && view.getParent() != null) {
            view = (View)view.getParent();
        }

        final HistoryRowView.HistoryRowViewData historyRowData = ((HistoryRowView)view).getData();
        switch (historyRowData.getRowType()) {
            case EXERCISE:
                // When the configuration disallows GPS exercise, tapping an exercise row does
                // nothing.
                if (AppConfiguration.get().allowGPSExercise(context)) {
                    startHistoryDetailsActivity(historyRowData.getExerciseKey());
                }
                break;
            case FOOD:
                startFoodDayActivity(historyRowData.getDay());
                break;
            case WEIGH_IN: {
                final Action action = historyRowData.getAction();
                // Weigh-ins synced from an external Android source only get an informational
                // dialog that names that source; every other weigh-in gets a delete confirmation.
                if (action.fromExternalDataSource() && action.getSource().platform == Platform.ANDROID) {
                    String sourceName =
                        ExternalDataUtils.getExternalSourceAppName(context, action.getAttributionData());
                    String dialogBody = context.getString(R.string.history_delete_dialog_text, sourceName);

                    SimpleDialog.createSimpleDialog(context)
                        .withTitle(sourceName)
                        .withText(dialogBody)
                        .withPositiveButton(android.R.string.ok)
                        .withOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                } else {
                    // Captured because inside the anonymous listener, this refers to the listener
                    // and not to the adapter.
                    final HistoryAdapter adapter = this;
                    SimpleDialog.createSimpleDialog(context)
                        .withTitle(R.string.history_delete_weigh_in_headline)
                        .withText(R.string.history_delete_weigh_in_text)
                        .withPositiveButton(R.string.history_delete_weigh_in_button_positive)
                        .withNegativeButton(R.string.history_delete_weigh_in_button_negative)
                        .withOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The action is removed by its uuid and the whole feed is
                                        // then reloaded, which makes the deleted row disappear
                                        // from the list.
                                        DataStore.getInstance(context).actions().removeByUuid(historyRowData.getUuid());
                                        adapter.asynchronouslyLoadHistoryFeed();
                                        break;
                                    // Choosing the negative button only falls through to
                                    // dismissing the dialog.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                }
                                dialog.dismiss();
                            }
                        })
                        .show();
                }
            }
        }
    }

    private void startFoodDayActivity(Calendar day) {
        // Opens TodayFragment inside a modal card, set to the tapped day.
        Intent intent = ActivityDataUtils.getActivityStarter(context, SimpleModalCardActivity.class)
            .extendFromExistingBundle(SimpleModalCardActivity.createExtras(TodayFragment.class))
            .withCurrentDate(day)
            .getIntent();
        context.startActivity(intent);
    }

    private void startHistoryDetailsActivity(int exerciseKey) {
        try {
            ExerciseHistoryManager exerciseHistoryManager =
                ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context);
            // The row stores an exercise key, but the details screen expects the exercise number,
            // so the cached manager converts one to the other.
            int exerciseNumber = exerciseHistoryManager.getNumByKey(exerciseKey);

            Intent intent = new Intent(context, HistoryDetailsActivity.class);
            intent.putExtra("EXERCISE_NUMBER", exerciseNumber);
            intent.putExtra("BACK_FINISH_ACTIVITY", true);
            context.startActivity(intent);
        } catch (ExerciseNotFoundException e) {
            DebugUtils.assertError("Exercise not found for exercise key=" + exerciseKey);
            e.printStackTrace();
        }
    }

    @Override
    public void onUserRequestedRetry() {
        // A retry goes through the staleness check, so it reloads only when the feed is missing or
        // out of date.
        maybeAsynchronouslyLoadHistoryFeed();
    }
}
