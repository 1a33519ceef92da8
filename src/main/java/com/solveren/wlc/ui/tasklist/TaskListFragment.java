/*
 * Hosts the home tab by inflating the task list layout and handing the view to a controller that
 * does the screen's work. The controller is built in onViewCreated and fed the starting arguments
 * and any saved state. It is refreshed and may show its coach dialog on every resume, and it
 * unregisters its receiver on pause. Saved state is forwarded to it as well.
 */
package com.solveren.wlc.ui.tasklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.coach.NoomCoachActivityController;
import com.lorbebex.resources.R;

/**
 * Home tab: the week status pager above the list of the day's tasks, driven by
 * NoomCoachActivityController.
 */
public class TaskListFragment extends BaseFragment {

	private FragmentContext context;
	private NoomCoachActivityController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.task_list_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = new FragmentContext(this);
		// The controller takes the inflated view, so it can only be built here, after onCreateView
		// has returned it.
		controller = new NoomCoachActivityController(context, view);
		controller.restoreState(context.getStartingArguments(), savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		context.setTitle(R.string.home_tab_home_title);
		// This runs on every resume, not just at creation, so the screen is redrawn after
		// returning from another screen.
		controller.updateUi();
		controller.maybeShowCoachDialog();
	}

	@Override
	public void onPause() {
		// Runs before super.onPause, so the receiver is dropped while the fragment is still in its
		// resumed state.
		controller.unregisterReceiver();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The controller is still null if state is saved before onViewCreated has run, and the
		// guard skips forwarding in that case.
		if (controller != null) {
			controller.onSaveInstanceState(outState);
		}
	}
}
