/*
 * A ListFragment summarising one training week of exercise. It shows a subheadline with the week's
 * date range, total minutes against a target, and a list of days, newest first, each followed by
 * that day's exercises. renderUi runs from onViewCreated and again from onResume. Each run
 * rebuilds the adapter from the history manager, so exercises logged in ManualInputActivity appear
 * when the user returns. The date field is shared between renderUi and the add button, which opens
 * manual input for that day. Tapping an exercise row opens HistoryDetailsActivity.
 */
package com.solveren.wlc.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.history.HistoryDetailsActivity;
import com.solveren.android.exerciselogging.manualinput.ManualInputActivity;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateRange;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class WeeklyExerciseSummaryFragment extends ListFragment implements AdapterView.OnItemClickListener {
    
    /**
     * Argument key for the weekly target in minutes; when it is absent, DEFAULT_EXERCISE_TARGET
     * (120 minutes) is used.
     */
    public static final String INTENT_EXTRA_WEEKLY_EXERCISE_MINUTES_TARGET = "INTENT_EXTRA_WEEKLY_EXERCISE_MINUTES_TARGET";
    public static final int DEFAULT_EXERCISE_TARGET = 120;

    private FragmentContext context;

    private ExerciseHistoryManager exerciseHistoryManager;
    private WeeklyExerciseSummaryAdapter weeklyExerciseSummaryAdapter;
    /**
     * The day the screen is showing; it is written by each renderUi run and read when the add
     * button is clicked.
     */
    private Calendar date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.weekly_exercise_summary_screen, container, false);

        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context and exerciseHistoryManager must be set before renderUi, which uses both.
        context = new FragmentContext(this);
        exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(getActivity());
        renderUi(view, context.getStartingArguments());

        view.findViewById(R.id.weekly_exercise_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActivityDataUtils.getActivityStarter(context, ManualInputActivity.class)
                        .withCurrentDate(DateUtils.getBeginningOfDay(date))
                        .getIntent();
                context.startActivity(intent);
            }
        });
    }

    private void renderUi(View view, Bundle startingArguments) {
        // A missing bundle or key leaves the target at 120.
        int exerciseTarget = DEFAULT_EXERCISE_TARGET;
        if (startingArguments != null) {
            exerciseTarget = startingArguments.getInt(INTENT_EXTRA_WEEKLY_EXERCISE_MINUTES_TARGET, DEFAULT_EXERCISE_TARGET);
        }

        // The start of today is passed as the fallback date for when the arguments carry none.
        this.date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), startingArguments, null);

        // The displayed week is the training week that contains date, not a calendar week.
        DateRange exerciseWeek = WeeklyExerciseTaskUtils.getWeekOfTraining(context, DateUtils.getLocalDateFromCalendar(date));
        int totalMinutes = WeeklyExerciseTaskUtils.getTotalMinutesOfExercise(context, exerciseWeek);

        // Subheader string
        DateFormat shortDateFormat = new SimpleDateFormat(context.getString(R.string.weekly_exercise_summary_month_day_format), Locale.getDefault());
        TextView subHeadline = (TextView) view.findViewById(R.id.weekly_exercise_subheadline);
        // The start and end days are formatted with the localized month-day pattern and inserted
        // into the subheadline template.
        String subHeadlineString = context.getString(R.string.weekly_exercise_summary_subheadline,
                shortDateFormat.format(exerciseWeek.start.getTime()),
                shortDateFormat.format(exerciseWeek.end.getTime()));
        subHeadline.setText(subHeadlineString);

        // "x of y minutes" view
        CustomFontView minutesView = (CustomFontView) view.findViewById(R.id.weekly_exercise_minutes);
        // For example, 45 minutes logged against the default target renders with 45 and 120.
        String minutesString = context.getString(R.string.weekly_exercise_minutes_range, totalMinutes, exerciseTarget);
        minutesView.setText(minutesString);


        setupExerciseList(context, view, exerciseWeek.start, exerciseWeek.end);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first display this runs renderUi a second time, right after onViewCreated; later
        // resumes refresh data changed elsewhere.
        renderUi(getView(), getArguments());
    }

    private void setupExerciseList(FragmentContext context, View rootView, Calendar firstDay, Calendar lastDay) {
        // A new adapter each time keeps re-renders from appending the same days again.
        weeklyExerciseSummaryAdapter = new WeeklyExerciseSummaryAdapter(context);
        LinkedHashMap<Calendar, List<ExerciseInfo>> exercisesDays = exerciseHistoryManager.getExercisesForDateRange(firstDay, lastDay);

        View emptyStateView = rootView.findViewById(R.id.weekly_exercise_empty_state);
        ListView exerciseListView = getListView();
        // If the history manager returns no days for the week, the list is hidden and the
        // empty-state view is shown instead.
        if (exercisesDays.isEmpty()) {
            exerciseListView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            exerciseListView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);

            // "EEEE" gives the full weekday name in the default locale, used as the section label.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE");
            // The keys are copied into a list so they can be walked by index in reverse; this
            // relies on the map's insertion order.
            List<Calendar> keyList = new ArrayList<Calendar>(exercisesDays.keySet());
            // Start from the last item and go backwards so the days are listed in reverse order
            for (int i = keyList.size() - 1; i >= 0; i--) {
                List<ExerciseInfo> exerciseInfos = exercisesDays.get(keyList.get(i));
                String weekday = dateFormatter.format(keyList.get(i).getTime());
                weeklyExerciseSummaryAdapter.addExerciseDay(weekday, exerciseInfos);
            }
            setListAdapter(weeklyExerciseSummaryAdapter);

            // 0 makes the cache color hint transparent for the list.
            exerciseListView.setCacheColorHint(0);
            exerciseListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Declared outside the try so the error message can report the key.
        int exerciseKey = 0;

        try {
            Object item = weeklyExerciseSummaryAdapter.getItem(position);
            // Weekday label rows are Strings and do nothing when tapped.
            if (item instanceof ExerciseInfo) {
                exerciseKey = ((ExerciseInfo) item).key;
                // HistoryDetailsActivity is given the exercise's number, looked up from its key,
                // under the "EXERCISE_NUMBER" extra.
                int exerciseNumber = exerciseHistoryManager.getNumByKey(exerciseKey);

                Intent intent = new Intent(context, HistoryDetailsActivity.class);
                intent.putExtra("EXERCISE_NUMBER", exerciseNumber);
                context.startActivity(intent);
            }
        } catch (ExerciseNotFoundException e) {
            DebugUtils.assertError("Exercise not found for exercise key=" + exerciseKey);
            e.printStackTrace();
        }
    }
}
