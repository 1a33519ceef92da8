/*
 * Collects fragment arguments in one Bundle through chained add and remove calls. It then builds
 * any Fragment class by reflection and attaches that Bundle as its arguments. Static helpers copy
 * an activity's intent extras into a new fragment and append view ids to the click-forwarding
 * array that FragmentUtils reads.
 */
package com.solveren.wlc.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorbebex.noom.trainer.NoomCoachFlowUtils;

import java.io.Serializable;
import java.util.Arrays;

public class FragmentBuilder {

	/**
	 * Every builder method writes into this one bundle, and getFragment attaches this same
	 * instance.
	 */
	private Bundle bundle;
	
	public FragmentBuilder() {
		bundle = new Bundle();
	}

	public FragmentBuilder addBoolean(final String key, final boolean value) {
		bundle.putBoolean(key, value);
		return this;
	}

	public FragmentBuilder addString(final String key, final String value) {
		bundle.putString(key, value);
		return this;
	}

	public FragmentBuilder addInt(final String key, final int value) {
		bundle.putInt(key, value);
		return this;
	}

	public FragmentBuilder addSerializable(final String key, final Serializable serializable) {
		bundle.putSerializable(key, serializable);
		return this;
	}

	public FragmentBuilder addAll(final Bundle value) {
		if (value != null) {
			// Keys already present are overwritten by the incoming values. A null bundle is
			// ignored.
			bundle.putAll(value);
		}
		return this;
	}

	public FragmentBuilder addAll(final Intent value) {
		// A null intent or one with no extras leaves the arguments unchanged.
		return value != null ? addAll(value.getExtras()) : this;
	}

	public FragmentBuilder removeExtra(final String key) {
		bundle.remove(key);
		return this;
	}
	
	
	public FragmentBuilder clearReturnToTrainerFlag() {
		NoomCoachFlowUtils.clearReturnToTrainerFlag(bundle);
		return this;
	}

	public FragmentBuilder requestClickEventForwarding(int... viewIds) {
		requestClickForwarding(bundle, viewIds);
		return this;
	}

	
	public <T extends Fragment> T getFragment(final Class<T> fragmentClass) {
		try {
			// Needs an accessible no-argument constructor. Any failure is rethrown wrapped in a
			// RuntimeException.
			final T result = fragmentClass.newInstance();
			result.setArguments(bundle);
			return result;
		}
		catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static <T extends Fragment> T getFragmentFromActivity(final Class<T> fragmentClass, final Activity parentActivity) {
		// The parent activity's intent extras become the new fragment's arguments.
		return new FragmentBuilder()
			.addAll(parentActivity.getIntent()).getFragment(fragmentClass);
	}
	

	public static void requestClickForwarding(final Bundle bundle, int... viewIds) {
		// Ids are appended, not replaced, and duplicates are kept. For example, stored [5, 7] plus
		// new [9] is copied to [5, 7, 0], then the loop writes 9 at index 2, giving [5, 7, 9].
		if (bundle.containsKey(FragmentUtils.ARG_CLICK_LISTENER_RES_ID_ARRAY)) {
			// we already have an array. let's enlarge it
			final int[] oldIds = bundle.getIntArray(FragmentUtils.ARG_CLICK_LISTENER_RES_ID_ARRAY);
			final int[] newIds = Arrays.copyOf(oldIds, viewIds.length + oldIds.length);
			for (int index=oldIds.length,j=0; index < newIds.length; ++index, ++j) {
				newIds[index] = viewIds[j];
			}
			
			viewIds = newIds;
		}
		bundle.putIntArray(FragmentUtils.ARG_CLICK_LISTENER_RES_ID_ARRAY, viewIds);
	}
}
