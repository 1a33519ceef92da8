/*
 * Offers debug actions that force the current session's weekly exercise minutes to 90, clear that
 * forced value, or open the weekly exercise summary as a modal card.
 */
package com.solveren.wlc.ui.debug;

import com.solveren.wlc.exercise.WeeklyExerciseSummaryFragment;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.noom.trainer.goals.decorator.generator.WeeklyExerciseTaskDecoratorGenerator;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class WeeklyExerciseDebugFragment extends AbstractDebugFragment {
	@Override
	protected List<DebugAdapter.DebugItem> getDebugItems() {
		int[] dialog_title_res_ids = new int[] { R.string.debug_weekly_exercise_force_90,
				R.string.debug_weekly_exercise_force_off, R.string.debug_weekly_exercise_launch_summary };
		ArrayList<DebugAdapter.DebugItem> items = new ArrayList<DebugAdapter.DebugItem>();
		addItemsFromTitleResIds(items, R.string.debug_dialog_weekly_exercise_task, dialog_title_res_ids);
		return items;
	}

	@Override
	protected boolean handleItemClick(int titleResId) {
		boolean handled = true;

		if (titleResId == R.string.debug_weekly_exercise_force_90) {
			// Both forcing branches fall through to the coach launch at the end of the method.
			WeeklyExerciseTaskDecoratorGenerator.debugForceWeeklyExerciseMinutesForCurrentSession(90);
		} else if (titleResId == R.string.debug_weekly_exercise_force_off) {
			WeeklyExerciseTaskDecoratorGenerator.debugClearWeeklyExerciseMinutesForCurrentSession();
		} else if (titleResId == R.string.debug_weekly_exercise_launch_summary) {
			// The summary opens on its own and returns here without launching the coach screen.
			SimpleModalCardActivity.startActivity(context, WeeklyExerciseSummaryFragment.class);
			return handled;
		} else {
			// Unknown ids return false and launch nothing.
			return false;
		}

		context.startActivity(HomeActivityLauncher.getIntentToLaunchCoach(context, true));
		return handled;
	}
}
