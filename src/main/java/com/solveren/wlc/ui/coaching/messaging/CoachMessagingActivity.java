/*
 * Hosts a single CoachMessagingFragment with the up button enabled, and passes titles requested by
 * its fragments on to the activity's own title.
 */
package com.solveren.wlc.ui.coaching.messaging;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;

public class CoachMessagingActivity extends BaseFragmentActivity implements FragmentContext.OnFragmentUiListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this)
			.setDisplayHomeAsUpEnabled(true)
			.setupWithSingleFragment(new CoachMessagingFragment());
	}

	@Override
	public void setTitle(Fragment sourceFragment, String title) {
		setTitle(title);
	}

}
