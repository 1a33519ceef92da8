/*
 * Launches a separate activity from a drawer selection instead of swapping a fragment, and logs
 * the choice under the same analytics event as fragment items.
 */
package com.solveren.wlc.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.flurry.android.FlurryAgent;
import com.solveren.wlc.ui.base.BaseFragmentActivity;

import java.util.HashMap;

/**
 * A menu item in the nav drawer that is essentially a intent launch.
 */
public class NavDrawerIntentItem extends NavDrawerItem {

	private Intent intent;

	public NavDrawerIntentItem(Context context, Intent intent, int nameResId, int iconResId) {
		super(context, nameResId, iconResId);
		this.intent = intent;
	}

    @Override
	public void onClick(BaseFragmentActivity activity, int contentResId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("Clicked drawer", activity.getString(getNameResId()));
        FlurryAgent.logEvent("Android nav drawer", params, false);

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// After the activity starts, popping the BACKSTACK_CURRENT_ID entry drops any
		// drawer-launched fragment, so the content falls back to the initial item's fragment.
		activity.startActivity(intent);
    	// Clear the fragment backstack.
    	fragmentManager.popBackStack(NavDrawerFragmentItem.BACKSTACK_CURRENT_ID, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
