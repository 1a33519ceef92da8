/*
 * Forwards the fragment's lifecycle, results and saved state to a FacebookSessionController and
 * logs lifecycle steps when the debug-user flag is on. It also times a Flurry event named after
 * the concrete class while the fragment is visible. The controller is built in onCreate, so every
 * later callback relies on it existing. The Flurry event is created lazily by
 * maybeStartLoggingFlurryEvent, which runs from onResume and setMenuVisibility, and is dropped in
 * onPause.
 */
package com.solveren.wlc.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.solveren.wlc.ui.common.FacebookSessionController;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.FlurryEvent;

public class BaseFragment extends Fragment implements FacebookSessionController.FacebookSessionListener {

	/**
	 * Null until the first onResume or setMenuVisibility call and again after each onPause.
	 * onResume always creates it, so onPause can use it without a null check.
	 */
	private FlurryEvent flurryEvent = null;

	private FacebookSessionController facebookController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		facebookController = new FacebookSessionController(savedInstanceState, getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onCreateView()");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onViewCreated()");
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		maybeStartLoggingFlurryEvent(getUserVisibleHint());
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onResume()");
		}
		super.onResume();

		facebookController.onResume();
	}

	@Override
	public void onPause() {
		// Stops only a running event on a visible fragment, then drops it so the next onResume
		// builds a fresh one.
		if (flurryEvent.isLogged() && getUserVisibleHint()) {
			flurryEvent.stopEventTrack();
		}
		flurryEvent = null;

		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onPause()");
		}
		super.onPause();

		facebookController.onPause();
	}

	@Override
	public void onStart() {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onStart()");
		}
		super.onStart();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Visibility changes while resumed also start or stop the timing, not only onResume and
		// onPause.
		maybeStartLoggingFlurryEvent(menuVisible);
	}

	@Override
	public void onStop() {
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugUtils.debugVLog(Log.DEBUG, "NoomActivityFlow", getClass().getName() + ".onStop()");
		}
		super.onStop();
	}

	private void maybeStartLoggingFlurryEvent(boolean menuVisible) {
		if (flurryEvent == null) {
			flurryEvent = new FlurryEvent(getClass().getName());
		}
		// Only start timed events and posting views when there is no parent fragment
		if (!flurryEvent.isLogged() && menuVisible && getParentFragment() == null) {
			// For example, a top-level fragment turning visible starts timing. A nested fragment
			// never starts one here, and any running event stops once the menu is hidden.
			flurryEvent.startEventTrack();
		} else if (flurryEvent.isLogged() && !menuVisible) {
			flurryEvent.stopEventTrack();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		facebookController.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookController.onSaveInstanceState(outState);
	}

	/**
	 * Empty, so the listener interface is satisfied; a subclass can override it to react to
	 * session changes.
	 */
	@Override
	public void onSessionStateChange(Session session, Exception exception) {
	}
}
