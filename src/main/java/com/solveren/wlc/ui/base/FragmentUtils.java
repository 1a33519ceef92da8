package com.solveren.wlc.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Some functionality we occasionally want to add to our fragments
 */
public class FragmentUtils {

	/* Predefined Fragment Features */
	public static enum FragmentFeature {
		CHILD_FRAGMENT_SET_TITLE
	}

	/* Predefined fragment interfaces */
	public static interface FragmentFeatureAccess {
		Set<FragmentFeature> getFeatures();
	}

	/**
	 * The device is considered a tablet if its screen layout size is at least large.
	 */
	public static boolean isTablet(Context context) {
		// Only the size bits of screenLayout are compared, so both large and xlarge screens count
		// as tablets.
		return (context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Hidden fragment feature - back button press and this interface
	 * If a fragment implements this interface, on activity back button press,
	 * this fragment will "get the event" first. Then the FragmentManager may pop the fragment accordingly
	 */
	public static interface OnActivityBackPressedListener {
		boolean onActivityBackPressed();
	}

	/**
	 * Returns the fragment's own answer about whether it consumed the press; false when the
	 * container holds no fragment or the fragment does not listen.
	 */
	public static boolean maybeForwardBackPressToFragment(final FragmentActivity fragmentActivity, final int containerId) {
		final FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
		final Fragment fragment = supportFragmentManager.findFragmentById(containerId);
		if (fragment != null && fragment instanceof OnActivityBackPressedListener) {
			return ((OnActivityBackPressedListener) fragment).onActivityBackPressed();
		}

		return false;
	}


	/**
	 * Hidden easy implementation of click is forwarded to activity listener.
	 * If the activity implements this interface, then a view that has its res id in the fragment's args will get its clicks forwarded to the activity.
	 * If not, then the activity's listener will simply not work.
	 */
	public static final String ARG_CLICK_LISTENER_RES_ID_ARRAY = "ARG_CLICK_LISTENER_RES_ID_ARRAY";

	public static interface OnForwardedClickListener {
		void onClick(final View v);
	}

	/**
	 * Does nothing unless the activity implements OnForwardedClickListener and the arguments carry
	 * the id array. Ids with no view under rootView are skipped silently.
	 */
	public static void maybeAttachActivityForwardingOnClickListeners(final Fragment fragment, final View rootView) {
		final Activity fragmentActivity = fragment.getActivity();
		if (fragmentActivity instanceof OnForwardedClickListener) {
			final Bundle arguments = fragment.getArguments();
			if (arguments != null && arguments.containsKey(ARG_CLICK_LISTENER_RES_ID_ARRAY)) {
				final OnForwardedClickListener targetListener = (OnForwardedClickListener) fragmentActivity;
				// One listener is shared by all forwarded views; the activity tells them apart by
				// the view it receives.
				final View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						targetListener.onClick(v);
					}};
				for (final int resId : arguments.getIntArray(ARG_CLICK_LISTENER_RES_ID_ARRAY)) {
					final View v = rootView.findViewById(resId);
					if (v != null) {
						v.setOnClickListener(onClickListener);
					}
				}
			}
		}
	}

	/**
	 * Removes the fragment from the activity and executes the transaction immediately
	 */
	public static void removeFragmentFromActivity(final FragmentActivity fragmentActivity, final Fragment fragment) {
		final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(fragment).commit();
		// Runs the removal now, so the fragment is gone when this method returns.
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Notifies all fragments of a parent activity that it is about to finish
	 *
	 * @param fragmentActivity
	 *            the parent
	 */
	public static void notifyFragmentsOfActivityFinish(FragmentActivity fragmentActivity) {

		// find all the fragments we have (including nested child fragments)
		// and based on their interfaces, notify them of close activity
		final LinkedList<Fragment> fragments = new LinkedList<Fragment>();
		final List<Fragment> topLevelFragments = fragmentActivity.getSupportFragmentManager().getFragments();
		if (topLevelFragments != null) {
			fragments.addAll(topLevelFragments);
		}

		// Only the map's keys matter; this value is never read.
		final Integer lockObject = Integer.getInteger("0");
		// Compares by identity, so each fragment instance is notified once even if reached twice.
		final Map<Fragment, Object> checkedFragments = new IdentityHashMap<Fragment, Object>();
		// Breadth-first walk: parents are notified before their child fragments.
		while (!fragments.isEmpty()) {
			final Fragment fragment = fragments.removeFirst();

			if (fragment == null || checkedFragments.containsKey(fragment)) {
				continue;
			}
			if (fragment instanceof OnActivityFinishListener) {
				((OnActivityFinishListener) fragment).onActivityFinish();
			}

			final List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
			if (childFragments != null && !childFragments.isEmpty()) {
				fragments.addAll(childFragments);
			}
			checkedFragments.put(fragment, lockObject);
		}
	}

	/**
	 * Implemented by fragments that want to know when their activity is about to finish
	 */
	public static interface OnActivityFinishListener {
		void onActivityFinish();
	}

	public static boolean hasFeature(final Fragment fragment, final FragmentFeature fragmentFeature) {
		boolean hasFeature = false;
		// Fragments that do not implement FragmentFeatureAccess have no features.
		if (fragment instanceof FragmentFeatureAccess) {
			final Set<FragmentFeature> features = ((FragmentFeatureAccess)fragment).getFeatures();
			hasFeature = features.contains(fragmentFeature);
		}
		return hasFeature;
	}

	/**
	 * Checks direct children only, not grandchildren; a null parent gives false.
	 */
	public static boolean isFragmentParentOf(final Fragment possibleParent, final Fragment possibleChild) {
		boolean isParent = false;
		if (possibleParent != null) {
			final List<Fragment> childFragments = possibleParent.getChildFragmentManager().getFragments();
			if (childFragments != null && !childFragments.isEmpty()) {
				isParent = childFragments.contains(possibleChild);
			}
		}
		return isParent;
	}
	
	
	/**
	 * When a fragment is restored, it may sometimes exist in 2 instances, only one of them actually used by the user
	 * while the other stays hidden.
	 * The hidden one may keep saved state that the live one needs.
	 * Thus:
	 * We try to catch it and move the saved instance state from the dead to the live.
	 */
	public static void movedSavedInstanceStateFromDeadFragmentToLive(final FragmentActivity fragmentActivity, final Fragment liveFragment) {
		if (liveFragment == null) {
			return;
		}

		// find all other fragments of the same type
		final List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
		Fragment suspectedFragment = null;
		for (final Fragment fragment : fragments) {
			// Matches the live fragment's class or any subclass of it, excluding the live instance
			// itself.
			if (fragment != null && liveFragment.getClass().isAssignableFrom(fragment.getClass()) && fragment != liveFragment) {
				if (suspectedFragment == null) {
					suspectedFragment = fragment;
				} else {
					// if we have more than one then the whole mechanism doesn't work for us
					return;
				}
			}
		}

		if (suspectedFragment == null) {
			return;
		}

		// check the actual open state
		final Bundle invisibleSavedState = new Bundle();
		// Calling onSaveInstanceState on a blank Bundle shows whether the hidden instance holds
		// any state.
		suspectedFragment.onSaveInstanceState(invisibleSavedState);

		// if it's not empty, something funny is happening
		if (!invisibleSavedState.isEmpty()) {
			final Bundle visibleSavedState = new Bundle();
			liveFragment.onSaveInstanceState(visibleSavedState);

			// if it's empty, then we can change 
			if (visibleSavedState.isEmpty()) {
				liveFragment.onViewStateRestored(invisibleSavedState);

				// lastly, we want to remove the suspected fragment
				removeFragmentFromActivity(fragmentActivity, suspectedFragment);
			}
		}
	}
}
