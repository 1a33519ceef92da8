package com.solveren.android.foodlogging.breakdown;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;

/**
 * Hosts a single BreakdownFragment; the day to break down comes from the intent extras, which the
 * decorator hands to the fragment as arguments.
 */
public class BreakdownActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this)
				.showBackButtonWithoutTitle()
				.setupWithSingleFragment(new BreakdownFragment());
	}
}
