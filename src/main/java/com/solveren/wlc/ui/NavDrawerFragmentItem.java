/*
 * Turns a drawer selection into a fragment swap in the activity's content container, and uses the
 * back stack so that picking items does not pile up entries. onClick logs the choice, pops any
 * entry tagged BACKSTACK_CURRENT_ID and, unless the item is the initial choice, commits a new
 * fragment under that tag. initialize shows the fragment only when the back stack is empty. For
 * example, from Home, picking Weight Graph leaves one entry; picking History then pops it and
 * pushes one, still one; picking Home only pops, which restores the first fragment.
 */
package com.solveren.wlc.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;

import java.util.HashMap;

/**
 * A menu item in the nav drawer that is essentially a Fragment.
 */
public class NavDrawerFragmentItem extends NavDrawerItem {

	public static String BACKSTACK_INITIAL_ID = "initial";
	public static String BACKSTACK_CURRENT_ID = "navDrawer";

    protected final Class<? extends Fragment> fragmentClass;
	/**
	 * Extra fragment arguments for this item, empty unless a subclass or caller fills them; their
	 * contents go into every fragment that switchFragment builds.
	 */
	protected final Bundle bundle = new Bundle();

	public NavDrawerFragmentItem(Context context, Class<? extends Fragment> fragmentClass, int nameResId, int iconResId) {
		super(context, nameResId, iconResId);
        this.fragmentClass = fragmentClass;
	}

    @Override
	public void onClick(BaseFragmentActivity activity, int contentResId)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("Clicked drawer", activity.getString(getNameResId()));
        FlurryAgent.logEvent("Android nav drawer", params, false);

    	final FragmentManager fragmentManager = activity.getSupportFragmentManager();
    	// First, clear the fragment backstack.
    	fragmentManager.popBackStack(BACKSTACK_CURRENT_ID, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    	if (!isInitialChoice) {
    		switchFragment(BACKSTACK_CURRENT_ID, activity, contentResId);
    	}
    }

    @Override
    public void initialize(BaseFragmentActivity activity, int contentResId)
    {
    	final FragmentManager fragmentManager = activity.getSupportFragmentManager();
    	int backStackSize = fragmentManager.getBackStackEntryCount();
    	// Anything on the back stack means a screen is already shown, so the initial fragment is
    	// not put over it.
    	if (backStackSize <= 0) {
    		// We show the initial choice only if nothing is currently shown.
    		switchFragment(BACKSTACK_INITIAL_ID, activity, contentResId);
    	}
    }

    private void switchFragment(String fragmentTag, BaseFragmentActivity activity, int contentResId) {
	    FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new FragmentBuilder()
		        .addAll(activity.getIntent())
		        .addAll(bundle)	// Extra arguments of this item for the new fragment.
		        .clearReturnToTrainerFlag()	// Clear the flag so we don't go back to the trainer.
		        .getFragment(fragmentClass);
        fragmentTransaction.replace(contentResId, fragment);
    	fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    	// The initial item gets no back stack entry, so an empty stack means its fragment is
    	// showing, and popping the drawer entry brings it back.
    	if (!isInitialChoice) {
    		fragmentTransaction.addToBackStack(fragmentTag);
    	}
    	fragmentTransaction.commit();
    }
}
