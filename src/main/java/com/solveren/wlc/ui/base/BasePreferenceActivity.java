/*
 * Fragment activity that hosts preference fragments and shows any title a fragment reports through
 * its decorator. The decorator is only built in onCreate.
 */
package com.solveren.wlc.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.common.FragmentContext;

public class BasePreferenceActivity extends BaseFragmentActivity implements FragmentContext.OnFragmentUiListener {
	
	protected ActivityDecorator activityDecorator;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityDecorator = new ActivityDecorator(this);
	}
	
	@Override
	public void setTitle(final Fragment sourceFragment, final String title) {
		activityDecorator.setTitle(title);
	}

}
