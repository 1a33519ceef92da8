/*
 * Hosts group profile editing: it sets the screen title and fills the activity with a single
 * ProfileEditFragment through ActivityDecorator.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.android.groups.feed.ProfileEditFragment;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class GroupProfileEditActivity extends BaseFragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this).setTitle(R.string.preference_screen_title_group_profile)
		        .setupWithSingleFragment(new ProfileEditFragment());
	}
}
