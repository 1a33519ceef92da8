/*
 * Hosts GroupExpandedPostViewFragment as its only fragment, built by a FragmentBuilder fed with
 * this activity's intent. The title is the product name string unless a TITLE extra is given, and
 * the fragment can replace it later through setTitle.
 */
package com.solveren.android.groups.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class GroupExpandedPostViewActivity extends BaseFragmentActivity implements
		FragmentContext.OnFragmentUiListener
{
	/**
	 * Kept in a field so setTitle can change the title after onCreate has set things up.
	 */
	private ActivityDecorator activityDecorator;
	
	/**
	 * Optional intent extra that overrides the default title.
	 */
	public static final String INTENT_EXTRA_TITLE = "TITLE";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FragmentBuilder fragmentBuilder = new FragmentBuilder();
		fragmentBuilder.addAll(getIntent());
		String title = getResources().getString(R.string.groups_product_name);
		if(getIntent().hasExtra(INTENT_EXTRA_TITLE))
		{
			title = getIntent().getExtras().getString(INTENT_EXTRA_TITLE);
		}
		activityDecorator = new ActivityDecorator(this)
				.setTitle(title)
				.setupWithSingleFragment(fragmentBuilder.getFragment(GroupExpandedPostViewFragment.class));
	}

	@Override
	public void setTitle(Fragment sourceFragment, String title)
	{
		activityDecorator.setTitle(title);
	}

}
