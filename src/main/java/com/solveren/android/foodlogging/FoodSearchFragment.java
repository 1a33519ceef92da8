/*
 * Hosts the food search list and keeps its search text across pauses and restarts. Setup is
 * asynchronous: onResume requests the recently logged food cache, then the master foods database
 * behind a waiting dialog. Only then does it build the logging, search and skip-meal controllers
 * and reapply the saved query; each of these callbacks does nothing once the fragment context is
 * destroyed. The query is captured in onPause, written to saved state in onSaveInstanceState when
 * non-empty, and read back in onViewStateRestored. The fragment is retained across configuration
 * changes, so controllers already built are reused.
 */
package com.solveren.android.foodlogging;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.search.FoodSearchController;
import com.solveren.android.foodlogging.search.SkipMealController;
import com.solveren.android.foodlogging.sessions.FoodLoggingSessionManager;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.resources.R;

public class FoodSearchFragment extends ListFragment {

	private FoodSearchController foodSearchController;
	private SkipMealController skipMealController;
	private FragmentContext context;

	private FoodLoggingController foodLoggingController;
	private RecentlyLoggedFoodCache recentlyLoggedFoodCache;
	private String restoredSearchQuery;

	/**
	 * Key for the saved search text. An entry is written only when the text is non-empty.
	 */
	private static String SEARCH_QUERY_KEY = "search_query_key";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Retaining the instance keeps the controllers and cache in their fields across
		// configuration changes, which lets onResume skip the asynchronous setup.
		setRetainInstance(true);
		return inflater.inflate(R.layout.food_search_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = new FragmentContext(this);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state hides the soft keyboard.
				SoftKeyboardHelper.hide(getActivity());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Nothing to do here currently
			}
		});
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		setRestoredSearchQueryFromSavedState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the context is destroyed and a list view exists, the adapter is dropped. If either
		// the search controller or the cache is missing, setup restarts from the cache request.
		// When both exist, only the saved query is reapplied.
		if (context.isDestroyed() && getListView() != null) {
			setListAdapter(null);
		} else if (foodSearchController == null || recentlyLoggedFoodCache == null) {
			RecentlyLoggedFoodCache.FoodCacheAvailableListener listener = new RecentlyLoggedFoodCache.FoodCacheAvailableListener() {
				@Override
				public void onAvailable(RecentlyLoggedFoodCache instance) {
					if (!context.isDestroyed()) {
						initRecentlyLoggedFoodCache(instance);
					}
				}
			};
			RecentlyLoggedFoodCache.requestInstance(context, listener);
		} else {
			restoreSearchFilterOnUiThread();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (foodSearchController != null) {
			// The filter is captured before the controller's resources are released, so onResume
			// or onSaveInstanceState can restore it later.
			restoredSearchQuery = foodSearchController.getCurrentSearchFilter();
			foodSearchController.releaseResources();
		}
	}

	private void initRecentlyLoggedFoodCache(RecentlyLoggedFoodCache instance) {
		recentlyLoggedFoodCache = instance;
		FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialogAndVersionCheck(
			context, new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {
			@Override
			public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
				// The database may arrive after the screen is gone; in that case the controllers
				// are not built.
				if (!context.isDestroyed()) {
					initWithMasterFoodsDatabase(database);
				}
			}
		});
	}

	private void initWithMasterFoodsDatabase(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
		Bundle startingArguments = context.getStartingArguments();
		// A logging session starts only if the starting arguments request one.
		FoodLoggingSessionManager.getInstance().startSessionIfRequested(context, startingArguments, database);
		TimeSlot defaultTimeSlot = TimeSlotUtils.computeTimeSlotForCurrentTime(context);
		// A time slot in the starting arguments wins over the one computed for the current time.
		TimeSlot timeSlot = ActivityDataUtils.getTimeSlot(defaultTimeSlot, startingArguments, null);
		foodLoggingController = FoodLoggingUtils.createFoodLoggingController(context, startingArguments, timeSlot);
		foodSearchController = new FoodSearchController(context, getListView(), foodLoggingController, database, recentlyLoggedFoodCache);
		skipMealController = new SkipMealController(context, foodLoggingController);

		new DownloadableFoodDatabaseController(context).showDownloadOverCellularDialogIfPartialAndPaused(database);
		// Runs only after foodSearchController has been assigned, which
		// restoreSearchFilterOnUiThread requires.
		restoreSearchFilterOnUiThread();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Falls back to the query captured in onPause, or read from saved state, when the
		// controller has not been built yet.
		String searchQuery = restoredSearchQuery;
		if (foodSearchController != null) {
			searchQuery = foodSearchController.getCurrentSearchFilter();
		}

		if (!TextUtils.isEmpty(searchQuery)) {
			outState.putString(SEARCH_QUERY_KEY, searchQuery);
		}
	}

	private void setRestoredSearchQueryFromSavedState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(SEARCH_QUERY_KEY)) {
			restoredSearchQuery = savedInstanceState.getString(SEARCH_QUERY_KEY);
		}
	}

	/**
	 * Reapplies the saved search query on the UI thread.
	 */
	private void restoreSearchFilterOnUiThread() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requires foodSearchController to be non-null; both callers reach this point only
				// after it is assigned. A null query is passed on unchanged.
				foodSearchController.maybeRestoreActiveSearchFilter(restoredSearchQuery);
			}
		});
	}

	public void reset() {
		if (foodSearchController != null) {
			foodSearchController.reset();
			// Invalidating the menu makes onCreateOptionsMenu run again after the search resets.
			context.invalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Until the database callback has built the skip-meal controller, the menu gets no
		// skip-meal entries.
		if (skipMealController != null) {
			skipMealController.onCreateFragmentOptionsMenu(menu);
		}
	}
}
