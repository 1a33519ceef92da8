/*
 * Hosts the groups notification settings: it sets the headline title and fills the activity with
 * one GroupsNotificationPreferenceFragment.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class GroupsNotificationPreferenceActivity extends BaseFragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this).setTitle(R.string.groups_notifications_headline)
		        .setupWithSingleFragment(new GroupsNotificationPreferenceFragment());
	}
}
