/*
 * Manages the footer added to a food search list and picks which of its child views to show from
 * the search query, the result count and the state of the food database download. showListFooter
 * stores the query and count and redraws the footer. While a download runs or installs, a
 * one-second Timer task posts the redraw back to the UI thread using those stored values. Each
 * redraw cancels the timer, replaces it and may schedule the next tick. Once the database no
 * longer needs a download, the timer is released and the listener is asked to rerun the search.
 */
package com.solveren.android.foodlogging.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.DownloadableFoodDatabaseController;
import com.solveren.android.foodlogging.LogCustomFoodActivity;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseManager;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.utils.ActivityLauncher;
import com.lorbebex.resources.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class FoodSearchFooterViewController implements View.OnClickListener {

	/**
	 * Called after a download has made the database usable and the timer has been released, so the
	 * owner can search again.
	 */
	public interface OnSearchRefreshRequestedListener {
		void onSearchRefreshRequested();
	}

	private final FragmentContext context;
	private final TextView noMatchView;
	private final View noMatchViewseparator;
	private final ListView parentListView;
	private final View downloadMoreFromPartialView;
	private final View downloadMoreFromFullView;
	private final PreloadedDatabase<MasterFoodsDatabaseDefinition> database;
	private final OnSearchRefreshRequestedListener refreshListener;
	private final DownloadableFoodDatabaseController downloadController;

	private ViewGroup listFooter;
	private final View partialWithoutDownloadView;
	private final View downloadProgressView;
	private final ProgressBar downloadProgressBarView;
	private View noRecentFoodsView;
	/**
	 * Every redraw replaces this with a fresh Timer, and releaseResources sets it to null; access
	 * is guarded by this object's monitor because timer threads read it.
	 */
	private Timer downloadProgressUpdateTimer;
	/**
	 * Last values passed to showListFooter; timer-driven redraws and the custom food launch both
	 * read them.
	 */
	private String lastSearchQuery;
	private int lastNumberOfSearchResults;
	private final View searchTipView;

	public FoodSearchFooterViewController(FragmentContext context, ListView parentListView,
	                                      PreloadedDatabase<MasterFoodsDatabaseDefinition> database,
	                                      OnSearchRefreshRequestedListener refreshListener) {
		this.context = context;
		this.downloadController = new DownloadableFoodDatabaseController(context);
		this.parentListView = parentListView;
		this.database = database;
		this.refreshListener = refreshListener;

		// A footer already on the list is reused by looking it up by id, so a second controller
		// for the same list does not stack a second footer.
		if (parentListView.getFooterViewsCount() > 0) {
			this.listFooter = (ViewGroup)parentListView.findViewById(R.id.food_logging_search_footer);
		}
		else {
			this.listFooter = (ViewGroup)ViewGroup.inflate(context, R.layout.food_search_footer, null);
			parentListView.addFooterView(listFooter);
		}

		this.noMatchView = (CustomFontView)listFooter.findViewById(R.id.food_logging_search_no_match);
		this.noMatchViewseparator = listFooter.findViewById(R.id.food_search_footer_separator);

		this.partialWithoutDownloadView = listFooter.findViewById(R.id.food_logging_search_partial_no_download);

		this.downloadProgressView = listFooter.findViewById(R.id.food_logging_search_download_progress);
		this.downloadProgressBarView = (ProgressBar)listFooter.findViewById(R.id.food_logging_search_download_progress_bar);

		this.downloadMoreFromPartialView = listFooter.findViewById(R.id.food_logging_search_download_from_partial);
		this.downloadMoreFromFullView = listFooter.findViewById(R.id.food_logging_search_download_from_full);

		this.noRecentFoodsView = listFooter.findViewById(R.id.food_logging_search_no_recent);

        this.searchTipView = listFooter.findViewById(R.id.food_logging_search_search_tip);  

		// The no-match row and both download rows share this object as listener; onClick tells
		// them apart by view id.
		this.noMatchView.setOnClickListener(this);
		this.downloadMoreFromPartialView.setOnClickListener(this);
		this.downloadMoreFromFullView.setOnClickListener(this);
	}


	public void showListFooter(String searchQuery, int numberOfResults) {
		if (parentListView.getFooterViewsCount() == 0) {
			parentListView.addFooterView(listFooter);
		}
		// Cancelling the old timer first means a tick scheduled for an earlier query cannot redraw
		// after this one.
		resetProgressReportingTimer();

		updateSearchFooterUi(searchQuery, numberOfResults);

		// These are stored after the redraw, but ticks scheduled inside it run a second later, by
		// which time they hold the new values.
		this.lastSearchQuery = searchQuery;
		this.lastNumberOfSearchResults = numberOfResults;
	}

	private void resetProgressReportingTimer() {
		synchronized (this) {
			if (downloadProgressUpdateTimer != null) {
				downloadProgressUpdateTimer.cancel();
				// purge drops the cancelled tasks from the queue; a cancelled Timer cannot
				// schedule again, so a new one replaces it.
				downloadProgressUpdateTimer.purge();
			}
			this.downloadProgressUpdateTimer = new Timer();
		}
	}

	private void updateSearchFooterUi(String searchQuery, int numberOfResults) {
		final boolean isCurrentDatabasePartial = downloadController.isDownloadRequired(database);
		// Every child is hidden first and the rest of this method turns back on only what applies,
		// so rows from an earlier state never linger.
		hideListFooterComponents();

        //--------------------------------------------------------------------------------------
        // We want to show the search tip
        //--------------------------------------------------------------------------------------
        ViewUtils.setVisibilityIfChanged(searchTipView, true);

		final boolean isSearchQueryEmpty = StringUtils.isEmpty(searchQuery);
		// Download rows appear only for a non-empty query. With a download present, running,
		// installing or ready-to-install shows the progress row, paused shows the download-more
		// row that matches whether the local database is partial, and any other status shows none.
		// With no download, a partial database shows the partial row.
		if (!isSearchQueryEmpty) {
			DatabaseUpdateDownloader.DatabaseDownload currentDownload = downloadController.getCurrentDatabaseDownload();
			if (currentDownload != null) {
				PreloadedDatabaseManager<?> preloadedDatabaseManager = currentDownload.definition.getManager(context);

				boolean isInstalling = preloadedDatabaseManager.isDownloadInstalling(currentDownload);
				boolean isReadyToReload = preloadedDatabaseManager.isDownloadedReadyToInstall();
				boolean isInProgress =
					(currentDownload.status == DatabaseUpdateDownloader.DownloadStatus.RUNNING) || isInstalling ||
					isReadyToReload;
				if (isInProgress) {
					setupDownloadingProgressView(currentDownload, isInstalling, isReadyToReload);
				}
				else if (currentDownload.status == DatabaseUpdateDownloader.DownloadStatus.PAUSED) {
					ViewUtils.setVisibilityIfChanged(downloadMoreFromPartialView, isCurrentDatabasePartial);
					ViewUtils.setVisibilityIfChanged(downloadMoreFromFullView, !isCurrentDatabasePartial);
				}
			}
			else if (isCurrentDatabasePartial) {
				ViewUtils.setVisibilityIfChanged(partialWithoutDownloadView, true);
			}
		}

		ViewUtils.setVisibilityIfChanged(noMatchView, !isSearchQueryEmpty);
		ViewUtils.setVisibilityIfChanged(noMatchViewseparator, !isSearchQueryEmpty);

		// For example, an empty query with 0 results shows this row, while an empty query with 3
		// results shows neither it nor the no-match row.
		final boolean showNoRecentFoods = numberOfResults == 0 && isSearchQueryEmpty;
		ViewUtils.setVisibilityIfChanged(noRecentFoodsView, showNoRecentFoods);
	}

	private void setupDownloadingProgressView(DatabaseUpdateDownloader.DatabaseDownload currentDownload, boolean isInstalling,
	                                          boolean isReadyToReload) {
		ViewUtils.setVisibilityIfChanged(downloadProgressView, true);

		// Installing and ready-to-install report no percentage, so the bar spins instead of
		// showing progressInPercent.
		final boolean isIndeterminate = isInstalling || isReadyToReload;
		if (isIndeterminate) {
			downloadProgressBarView.setIndeterminate(true);
		}
		else {
			downloadProgressBarView.setIndeterminate(false);
			downloadProgressBarView.setProgress(currentDownload.progressInPercent);
		}

		// The tick runs 1000 ms ahead and redraws; that resets the timer and, if the download is
		// still in progress, schedules the next tick, which gives a once-a-second poll.
		if (downloadProgressUpdateTimer != null) {
			downloadProgressUpdateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (FoodSearchFooterViewController.this) {
						// A null timer means releaseResources ran, so the tick returns without
						// touching the UI.
						if (downloadProgressUpdateTimer == null) {
							return;
						}
					}
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateSearchFooterUi(lastSearchQuery, lastNumberOfSearchResults);
						}
					});
				}
			}, 1000);
		}

		// A simple query against the database checks that it opens. If it no longer needs a
		// download, polling stops and the listener reruns the search. Any throwable, including one
		// from the listener, is logged to Crashlytics and not rethrown.
		try {
			database.getDatabase().testViaSimpleSql();
			if (!downloadController.isDownloadRequired(database)) {
				releaseResources();
				refreshListener.onSearchRefreshRequested();
			}
		}
		catch (Throwable e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Besides hiding every child view, this restarts the timer, which drops any pending progress
	 * tick.
	 */
	public void hideListFooterComponents() {
		resetProgressReportingTimer();
		ViewUtils.hideAllChildViews(listFooter);
	}

	/**
	 * Compares ids only, so any view that shares the footer's id matches.
	 */
	public boolean isFooter(View view) {
		return view.getId() == listFooter.getId();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == downloadMoreFromPartialView.getId() || id == downloadMoreFromFullView.getId()) {
			downloadController.showDownloadOverCellularDialog();
		}
		else if (id == noMatchView.getId()) {
			startCreatingNewItem();
		}
	}

	private void startCreatingNewItem() {

		// Each launch gets a fresh random UUID for the new custom food, and the entry is seeded
		// with the last search query.
		FoodLoggingSource source = new FoodLoggingSource()
			.setCustomFoodUuid(UUID.randomUUID())
			.setQuery(lastSearchQuery);

		// The fragment's starting arguments are forwarded first, and the source and result count
		// are added on top of them.
		ActivityLauncher
			.withActivityClass(context, LogCustomFoodActivity.class, LogCustomFoodActivity.Extras.values())
			.withExtras(context.getStartingArguments())
			.withExtra(LogCustomFoodActivity.Extras.SOURCE, source)
			.withExtra(LogCustomFoodActivity.Extras.NUM_SEARCH_RESULTS, lastNumberOfSearchResults)
			.launch();
	}

	/**
	 * After this the timer field is null, so an already queued tick returns early; the next
	 * showListFooter or hide call creates a new timer.
	 */
	public void releaseResources() {
		if (downloadProgressUpdateTimer != null) {
			downloadProgressUpdateTimer.cancel();
			downloadProgressUpdateTimer = null;
		}
	}
}
