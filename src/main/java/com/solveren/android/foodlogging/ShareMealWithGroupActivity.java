/*
 * Builds the share-meal-with-group screen by setting the headline string as the title and filling
 * the activity with a single ShareMealWithGroupFragment, which holds all of the screen's
 * behaviour.
 */
package com.solveren.android.foodlogging;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class ShareMealWithGroupActivity extends BaseFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this)
				.setTitle(R.string.share_with_group_headline)
				.setupWithSingleFragment(new ShareMealWithGroupFragment());
	}

}
