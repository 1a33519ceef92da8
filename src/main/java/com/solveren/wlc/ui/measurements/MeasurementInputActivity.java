/*
 * Hosts a MeasurementInputFragment as its only content, under a back button with no title, and
 * passes titles requested by that fragment on to the decorator.
 */
package com.solveren.wlc.ui.measurements;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.common.FragmentContext;

public class MeasurementInputActivity extends BaseFragmentActivity implements FragmentContext.OnFragmentUiListener
{

	private ActivityDecorator decorator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		decorator = new ActivityDecorator(this)
				.showBackButtonWithoutTitle()
				.setupWithSingleFragment(new FragmentBuilder().getFragment(MeasurementInputFragment.class));
	}

	@Override
	public void setTitle(Fragment sourceFragment, String title)
	{
		// decorator is set in onCreate, so this only works for calls made after it.
		decorator.setTitle(title);
	}
}
