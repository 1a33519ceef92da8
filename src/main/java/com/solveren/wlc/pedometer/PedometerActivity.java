/*
 * Shows the pedometer screen as one PedometerFragment under the steps-today title; the fragment
 * and its controller hold all the behavior.
 */
package com.solveren.wlc.pedometer;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class PedometerActivity extends BaseFragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityDecorator decorator = new ActivityDecorator(this).setTitle(R.string.pedometer_steps_today);

		decorator.setupWithSingleFragment(new PedometerFragment());

	}

}
