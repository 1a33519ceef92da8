/*
 * Shows four range progress bars with fixed test values so that each RangeProgressBar setter can
 * be seen taking effect. The bars are looked up once in onViewCreated and kept in fields; the
 * update button then changes their subtitle, progress, range, range label, minimum value and
 * compact mode.
 */
package com.solveren.wlc.ui.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.common.android.ui.rangeprogressbar.RangeProgressBar;
import com.solveren.wlc.ui.base.BaseFragment;
import com.lorbebex.resources.R;

public class DebugRangeProgressBarFragment extends BaseFragment implements View.OnClickListener{

    private RangeProgressBar caloriesBar;
    private RangeProgressBar sodiumBar;
    private RangeProgressBar carbohydratesBar;
    private RangeProgressBar stepsBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.debug_range_progress_bar_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        caloriesBar = (RangeProgressBar) view.findViewById(R.id.calorie_bar);
        // The four setValues calls differ only in their fixed numbers, which gives each bar a
        // different starting state to compare.
        caloriesBar.setValues(
                R.string.debug_range_progress_bar_test_subtitle_1,
                0, 1000, 200, 0, 1000);

        sodiumBar = (RangeProgressBar) view.findViewById(R.id.sodium_bar);
        sodiumBar.setValues(
                R.string.debug_range_progress_bar_test_subtitle_2,
                0, 1000, 10, 200, 600);

        carbohydratesBar = (RangeProgressBar) view.findViewById(R.id.carbohydrates_bar);
        carbohydratesBar.setValues(
                R.string.debug_range_progress_bar_test_subtitle_3,
                0, 1000, 0, 200, 250);

        stepsBar = (RangeProgressBar) view.findViewById(R.id.steps_bar);
        stepsBar.setValues(
                R.string.debug_range_progress_bar_test_subtitle_4,
                0, 5500, 3254, 4500, 5500);

        // The fragment is its own click listener. onClick touches all four bar fields, which are
        // already set by the time this registration runs.
        view.findViewById(R.id.update_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        caloriesBar.setSubTitle(R.string.debug_range_progress_bar_test_subtitle_1a);
        caloriesBar.setProgress(800);

        sodiumBar.setSubTitle(R.string.debug_range_progress_bar_test_subtitle_2a);
        sodiumBar.setProgress(700);
        sodiumBar.setRangeLabel("good");
        sodiumBar.setMinValue(200);

        carbohydratesBar.setRange(150, 550);
        carbohydratesBar.setCompactMode(true);

        stepsBar.setCompactMode(false);
    }
}
