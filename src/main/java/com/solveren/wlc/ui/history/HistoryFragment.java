/*
 * Shows the user's history as a list backed by HistoryAdapter and reloads the feed each time the
 * fragment resumes. The options menu adds an export entry for every user. For debug users it also
 * adds a clear entry, which wipes food entries, exercise history and exercise extra tasks and then
 * reloads the list. The FragmentContext and the adapter are created in onViewCreated, so onResume
 * and the menu handlers depend on that having run first.
 */
package com.solveren.wlc.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.android.common.replication.ReplicationSettings;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.noom.coachredesign.ExtraTaskHelper;
import com.lorbebex.noom.history.HistoryAdapter;
import com.lorbebex.noom.preferences.ExportPreferenceActivity;
import com.lorbebex.resources.R;

public class HistoryFragment extends ListFragment {
	/**
	 * Menu item ids, used both when the items are added and when the selection is matched.
	 */
	public static final int EXPORT_HISTORY_MENU_ID = 100;
	public static final int CLEAR_HISTORY_MENU_ID = 200;

	private HistoryAdapter adapter;
	private FragmentContext context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.history_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = new FragmentContext(this);
		context.elevateActionBar();

		adapter = new HistoryAdapter(context);
		setListAdapter(adapter);
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Removes the menu_go_pro item from this screen's options menu before it is shown.
		menu.removeItem(R.id.menu_go_pro);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		context.setTitle(R.string.home_tab_history_title);
		// Runs on every resume, so the list reflects changes made while the fragment was in the
		// background.
		adapter.maybeAsynchronouslyLoadHistoryFeed();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, EXPORT_HISTORY_MENU_ID, 0, R.string.history_menu_export);
		if (LocalConfigurationFlags.DEBUG_USER) {
			menu.add(0, CLEAR_HISTORY_MENU_ID, 0, "Clear history");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == EXPORT_HISTORY_MENU_ID) {
			Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, ExportPreferenceActivity.class);
			// setFlags replaces any flags the helper put on the intent, leaving only
			// FLAG_ACTIVITY_CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (LocalConfigurationFlags.DEBUG_USER && (item.getItemId() == CLEAR_HISTORY_MENU_ID)) {
			FoodEntriesTable foodEntries = FoodEntriesTable.createInstance(context);
			foodEntries.eraseAllEntries();

			ReplicationSettings replicationSettings = new ReplicationSettings(context);
			replicationSettings.setLastServerGeneration(0);

			ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache
					.getCachedExerciseHistoryManager(context);
			exerciseHistoryManager.clearExerciseHistory();

			ExtraTaskHelper extraTaskHelper = new ExtraTaskHelper(context);
			extraTaskHelper.deleteAllExerciseExtraTasks();

			// Reloads so the list shows the emptied history right away.
			adapter.maybeAsynchronouslyLoadHistoryFeed();
		}

		// Every path, including the two handled above, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

}
