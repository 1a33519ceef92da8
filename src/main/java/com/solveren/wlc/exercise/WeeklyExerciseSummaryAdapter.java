/*
 * An ArrayAdapter for a single list that mixes weekday labels, stored as String items, with
 * ExerciseInfo rows. addExerciseDay appends a day's label followed by that day's exercises, so
 * list order follows the order of the calls. getItemViewType picks the row kind by item class, and
 * getView inflates the matching layout.
 */
package com.solveren.wlc.exercise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.solveren.android.exerciselogging.exercise.ExerciseIcons;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.List;

public class WeeklyExerciseSummaryAdapter extends ArrayAdapter<Object> {
    /**
     * View type ids must lie between 0 and getViewTypeCount() - 1, which is 0..1 here.
     */
    private static final int TYPE_EXERCISE = 0;
    private static final int TYPE_WEEKDAY_LABEL = 1;

    private final Context context;

    private ExerciseIcons exerciseIcons;
    private LayoutInflater inflater;

    public WeeklyExerciseSummaryAdapter(Context context) {
        // The resource id is 0 because getView inflates its own layouts instead of relying on
        // ArrayAdapter's default row.
        super(context, 0);
        this.context = context;
        exerciseIcons = new ExerciseIcons(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addExerciseDay(String weekday, List<ExerciseInfo> exerciseInfos) {
        WeeklyExerciseSummaryAdapter.this.add(weekday);
        WeeklyExerciseSummaryAdapter.this.addAll(exerciseInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a String is treated as an exercise and cast to ExerciseInfo in
        // getView.
        if (getItem(position) instanceof String) {
            return TYPE_WEEKDAY_LABEL;
        }

        return TYPE_EXERCISE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);
        View view;

        if (rowType == TYPE_EXERCISE) {
            view = inflater.inflate(R.layout.weekly_exercise_list_item, null);
            renderExerciseItem(view, (ExerciseInfo) getItem(position));
        } else {
            view = inflater.inflate(R.layout.weekly_exercise_weekday_label, null);
            CustomFontView dayTextView = (CustomFontView) view.findViewById(R.id.weekly_exercise_weekday_label);
            dayTextView.setText((String) getItem(position));
        }

        return view;
    }

    /**
     * Fills the title, icon and minutes of one exercise row, all keyed by the exercise's type.
     */
    private void renderExerciseItem(View convertView, ExerciseInfo exerciseInfo) {
        CustomFontView exerciseNameView = (CustomFontView) convertView.findViewById(R.id.weekly_exercise_item_title);
        exerciseNameView.setText(ExerciseStrings.get(exerciseInfo.getExerciseType()).name);

        ImageView exerciseIcon = (ImageView) convertView.findViewById(R.id.weekly_exercise_item_icon);
        exerciseIcon.setImageResource(exerciseIcons.getResIdForExerciseType(exerciseInfo.getExerciseType()));

        CustomFontView minutesView = (CustomFontView) convertView.findViewById(R.id.weekly_exercise_item_minutes);
        // 60000 ms per minute; for example, 5,400,000 ms shows as 90 minutes.
        int minutes = Math.round(exerciseInfo.timeSpentExercising / 60000L);
        minutesView.setText(context.getString(R.string.weekly_exercise_minutes, minutes));
    }
}
