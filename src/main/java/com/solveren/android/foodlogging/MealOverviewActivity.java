/*
 * Shows a meal overview in a single fragment under a title taken from a time slot, and tells that
 * fragment to complete meal logging with feedback suppressed when the user presses back.
 */
package com.solveren.android.foodlogging;

import android.os.Bundle;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

public class MealOverviewActivity extends BaseFragmentActivity {

    private MealOverviewFragment fragment;

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		// The slot is used only for the title; the slot for the current time is computed on every
		// create and passed along with the intent extras.
		TimeSlot timeSlotToCreate = ActivityDataUtils.getTimeSlot(
				TimeSlotUtils.computeTimeSlotForCurrentTime(this),
				getIntent().getExtras(), null);

		// The theme is set before super.onCreate because Android applies an activity's theme when
		// its views are created.
		setTheme(R.style.ActionBarPrimary);
		super.onCreate(savedInstanceState);

		fragment = new MealOverviewFragment();
		new ActivityDecorator(this)
			    .setTitle(TimeSlotUtils.getSlotLongNameResId(timeSlotToCreate))
			    .flattenActionBar()
			    .setupWithSingleFragment(fragment);
	}

    @Override
    protected void onResume() {
        FragmentUtils.movedSavedInstanceStateFromDeadFragmentToLive(this, fragment);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Completion runs after the default back handling; when the fragment was never created
        // this does nothing.
        completeFoodLogging(true);
    }

    private void completeFoodLogging(boolean supressFeedback) {
    	if (fragment != null) {
            fragment.completeMealLogging(supressFeedback);
        }
    }
}
