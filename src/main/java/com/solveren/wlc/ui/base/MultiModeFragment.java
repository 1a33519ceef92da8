/*
 * Container fragment that shows one child fragment chosen by a subclass. On every resume it asks
 * getFragmentIdToDisplay for an id. It swaps in the fragment from getFragmentForFragmentId when
 * the container is empty or the id has changed. The current id survives state saves and decides
 * whether activity results are passed to the child.
 */
package com.solveren.wlc.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * Use this fragment for when you wish to switch between nested fragments.
 */
public abstract class MultiModeFragment extends BaseFragment implements FragmentUtils.FragmentFeatureAccess {

	private static final String STATE_CURRENT_FRAGMENT_ID = "STATE_CURRENT_FRAGMENT_ID";
	
	/**
	 * One shared set returned by every instance. It tells FragmentUtils.hasFeature that this
	 * fragment supports child title setting.
	 */
	private static final Set<FragmentUtils.FragmentFeature> DEFAULT_FEATURES = EnumSet.of(FragmentUtils.FragmentFeature.CHILD_FRAGMENT_SET_TITLE);
	
	protected FragmentContext fragmentContext;
	/**
	 * Null until a child is first placed or an id is restored.
	 */
	private Integer currentFragmentId;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.multi_mode_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fragmentContext = new FragmentContext(this);
		// The action bar is elevated each time the view is created.
		fragmentContext.elevateActionBar();
		
		// The key exists only if an id was non-null when state was saved.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_FRAGMENT_ID)) {
			currentFragmentId = savedInstanceState.getInt(STATE_CURRENT_FRAGMENT_ID);
		}
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null && currentFragmentId != null) {
			outState.putInt(STATE_CURRENT_FRAGMENT_ID, currentFragmentId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final FragmentManager fragmentManager = getChildFragmentManager();
		final boolean isFragmentAdded = fragmentManager.findFragmentById(R.id.multi_mode_fragment_container) != null;
		
		final int specifiedFragmentId = getFragmentIdToDisplay();
		
		// The first resume with an empty container always replaces. With id 1 current and 2
		// requested, it replaces. If a child exists but no id was restored, the child is kept and
		// the id stays null.
		if (!isFragmentAdded || (currentFragmentId != null && specifiedFragmentId != currentFragmentId)) {
			final Fragment fragment = getFragmentForFragmentId(specifiedFragmentId);
			// commit() runs asynchronously, so the new child is not in the container until the
			// transaction executes.
			fragmentManager.beginTransaction()
				.replace(R.id.multi_mode_fragment_container, fragment).commit();
			// Recorded right after commit, so the next resume compares against the requested id
			// even before the swap runs.
			currentFragmentId = specifiedFragmentId;
		}
	}
	
	@Override
	public Set<FragmentUtils.FragmentFeature> getFeatures() {
		return DEFAULT_FEATURES;
	}
	
	@Override
	public void onActivityResult(final int fragmentRequestCode, final int resultCode, final Intent data) {
		super.onActivityResult(fragmentRequestCode, resultCode, data);
		
		// should move the result to the child fragments
		if (currentFragmentId != null) {
			final FragmentManager fragmentManager = getChildFragmentManager();
			final Fragment fragment = fragmentManager.findFragmentById(R.id.multi_mode_fragment_container);
			if (fragment != null) {
				fragment.onActivityResult(fragmentRequestCode, resultCode, data);
			}
		}
	}

	/**
	 * Returns the id of the fragment to display
	 */
	protected abstract int getFragmentIdToDisplay();
	/**
	 * Returns the actual fragment
	 */
	protected abstract Fragment getFragmentForFragmentId(int fragmentId);
}
