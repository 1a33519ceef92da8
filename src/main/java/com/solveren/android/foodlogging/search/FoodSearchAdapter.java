/*
 * Provides the rows for a food search list and the Filter that fills them. performFiltering runs
 * the search on the Filter's worker thread. An empty query returns the in-memory items; otherwise
 * up to two in-memory matches come first, followed by full-text results from the master foods
 * database, deduplicated by master food uuid and skipping complex foods. publishResults replaces
 * the adapter contents and notifies the SearchCompleteListener. The cancellation signal is shared
 * between that worker and the UI thread under a lock, and while it is set, row clicks are ignored.
 * Swiping a row logs the food through the FoodLoggingController.
 */
package com.solveren.android.foodlogging.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;

import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.LoggableFood;
import com.solveren.android.foodlogging.LoggableFoodFactory;
import com.solveren.android.foodlogging.RecentlyLoggedFoodCache;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.FoodSearch;
import com.solveren.android.foodlogging.fooddatabase.FoodSearchOnAndroid;
import com.solveren.android.foodlogging.fooddatabase.ManualFoodSearch;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SearchResult;
import com.solveren.android.foodlogging.fooddatabase.ranking.IFullTextSearchResultRanker;
import com.solveren.android.foodlogging.models.FoodUnitWithAmount;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.SQLiteCancellationSignalWrapper;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/** Adapter for food search results.
 * <p>
 * The internal searchCancelSignal is guarded by a {@link ReentrantLock}. The cached entries list
 * ({@link #inMemoryItemsSearchResults}) is a {@link List} and by default not thread safe. */
public class FoodSearchAdapter extends ArrayAdapter<SearchResult> implements SwipeToAddView.SwipeToAddListener {
	
	public interface SearchCompleteListener {
		public void onSearchComplete(int resultCount, String filterText);
	}
	
	/**
	 * This caps how many in-memory matches lead the results for a non-empty query.
	 */
	private static final int MAXIMUM_ITEMS_FROM_DEFAULT_SEARCH = 2;
	
	private List<SearchResult> inMemoryItemsSearchResults;
	private final SearchCompleteListener searchCompleteListener;
	private final FoodRenderer rowRenderer;
	private ReentrantLock searchCancelSignalLock;
	private String currentSearchFilter;
	private SQLiteCancellationSignalWrapper searchCancelSignal;
	private final PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase;
	private final IFullTextSearchResultRanker ftsResultRanker;
	private final RecentlyLoggedFoodCache recentlyLoggedFoodCache;
	private ManualFoodSearch defaultResultSearcher;
	private FoodLoggingController foodLoggingController;
	private boolean hasLoggedViaOneSwipe;

	public FoodSearchAdapter(Context context, 
		List<SearchResult> inMemoryItemsSearchResults,
		PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, 
		SearchCompleteListener searchCompleteListener, 
		FoodLoggingController foodLoggingController,
		RecentlyLoggedFoodCache recentlyLoggedFoodCache) 
	{
		// The resource id is 0 because getView is overridden and rows are built by FoodRenderer.
		super(context, 0);
		this.masterFoodsDatabase = masterFoodsDatabase;
		this.searchCompleteListener = searchCompleteListener;
		this.ftsResultRanker = FoodSearch.getDefaultFullTextSearchResultRanker(masterFoodsDatabase, false);
		this.rowRenderer = new FoodRenderer(context);
		this.searchCancelSignalLock = new ReentrantLock();
		this.recentlyLoggedFoodCache = recentlyLoggedFoodCache;
		this.foodLoggingController = foodLoggingController;
		resetInMemoryItemsSearchResults(inMemoryItemsSearchResults);
	}
	
	/**
	 * The list is kept by reference and used both as the empty-query result and by
	 * ManualFoodSearch, so both are replaced together here.
	 */
	public void resetInMemoryItemsSearchResults(List<SearchResult> inMemoryItemsSearchResults) {
		this.inMemoryItemsSearchResults = inMemoryItemsSearchResults;
		this.defaultResultSearcher = new ManualFoodSearch(inMemoryItemsSearchResults);
	}
	
	/**
	 * Returns a valid view instance for a given search result and position
	 * 
	 * @param position
	 *            the position
	 * @param convertView
	 *            the last view instance that was used by that method or
	 *            <code>null</code> if there has not been a call to that method
	 *            previously
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) 
	{
		SearchResult currentItem = getItem(position);
		
		String sqLiteHighlightedTitle = null;
		// FoodRenderer shows this highlighted title only while the current filter is non-empty, so
		// a plain title is used otherwise.
		if (currentItem.hasItemTitleHighlighting()) {
			sqLiteHighlightedTitle = currentItem.getHighlightedItemTitle();
		}

		String filterText = null;
		if (currentSearchFilter != null && !StringUtils.isEmpty(currentSearchFilter)) {
			filterText = currentSearchFilter;
		}

		View row = rowRenderer.getView(
		convertView,
		currentItem, 
		currentSearchFilter,
		currentItem.getFoodType(), 
		currentItem.getItemTitle(), 
		sqLiteHighlightedTitle, 
		currentItem.getPortionString(getContext()));

		SwipeToAddView swipeToAddView = (SwipeToAddView) row.findViewById(R.id.swipe_to_add_view);

		// Set after rendering, so every row with a food type shows the swipe view.
		if (currentItem.getFoodType() != null) {
			swipeToAddView.setVisibility(View.VISIBLE);
		}
		// Rows are recycled, so the listener is set again on each bind, and every row reports
		// swipes to this adapter.
		swipeToAddView.setSwipeToAddListener(this);
		
		// The row's own click handler stands in for the list's item click and forwards it through
		// performItemClick, so list click handling still receives it.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView listView = (ListView)parent;
				if (isSearching()) {
					// only allow the user to open the item when no search is running
					return;
				}
						
				// performItemClick expects positions that include headers: adapter position 3 with
				// one header becomes list position 4.
				int plusHeaderCount = position + listView.getHeaderViewsCount();
				long id = listView.getItemIdAtPosition(plusHeaderCount);
				listView.performItemClick(listView, plusHeaderCount, id);
			}
		});

		return row;
	}

	@Override
	public Filter getFilter() 
	{
		return new Filter() 
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults searchResults = null;
				
				String query = null;
		
				if (constraint != null) {
					query = constraint.toString();
				}

				// The signal is set before searching so cancelPendingOperations can cancel it and
				// isSearching reports true; it is cleared again on both the success and the
				// cancelled path.
				setSearchCancelSignal(new SQLiteCancellationSignalWrapper());

				List<SearchResult> searchResultList;
				try {
					searchResultList = performFoodSearch(query);
				} catch (SQLiteCancellationSignalWrapper.NoomOperationCancelledException e) {
					DebugUtils.debugVLog(1, "search", "Cancelled search: " + query);
					setSearchCancelSignal(null);
					return searchResults;
				}
				setSearchCancelSignal(null);

				// assign the filter results to the outer variable if the search
				// was not canceled
				searchResults = new FilterResults();
				searchResults.values = searchResultList;
				searchResults.count = searchResultList.size();
				
				return searchResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Clearing happens only for a completed search, so an empty result still empties
				// the list.
				if (results != null)
				{
					// With a null constraint currentSearchFilter keeps its old value.
					FoodSearchAdapter.this.clear();
					
					if (constraint != null) 
					{
						FoodSearchAdapter.this.currentSearchFilter = constraint.toString();
					}
					
					if (results != null && results.count > 0) 
					{
						@SuppressWarnings("unchecked")
						final List<SearchResult> searchResults = (List<SearchResult>) results.values;
						FoodSearchAdapter.this.addAll(searchResults);
					}
					
					if (searchCompleteListener != null) 
					{
						String filterText = null;
						if (constraint != null) { filterText = constraint.toString(); }
						// The listener is called even with zero results, and it receives the raw
						// constraint text.
						searchCompleteListener.onSearchComplete(results.count, filterText);
					}
				}
			}
		};
	}

	private List<SearchResult> performFoodSearch(String query)
	{
		// An empty or null query returns the in-memory list itself as the result, without copying
		// it.
		List<SearchResult> finalResults = inMemoryItemsSearchResults;
		
		if (!StringUtils.isEmpty(query)) 
		{
			FoodSearch search = FoodSearchOnAndroid.create(getContext(), 
															masterFoodsDatabase, 
															searchCancelSignal, 
															recentlyLoggedFoodCache, 
															ftsResultRanker, 
															query);
			
			List<SearchResult> mainResults = search.search().getSearchResults();
			List<SearchResult> defaultResults = defaultResultSearcher.search(query);
			finalResults = new ArrayList<SearchResult>();
			Set<UUID> visitedUuids = new HashSet<UUID>();
			
			// For example, with 5 in-memory matches only 2 are taken, and with 1 match only that
			// one is taken.
			int maxDefaultCount = Math.min(MAXIMUM_ITEMS_FROM_DEFAULT_SEARCH, defaultResults.size());
			for (int i = 0; i < maxDefaultCount; i++) 
			{
				SearchResult searchResult = defaultResults.get(i);
				finalResults.add(searchResult);
				visitedUuids.add(searchResult.getSource().getMasterFoodUuid());
			}
			
			for (SearchResult mainResult : mainResults) 
			{
				// In-memory items always keep their place, even complex ones. Main results are
				// dropped when complex or when their uuid is already present. For example,
				// in-memory A and B plus main results B, C and complex D give A, B, C.
				boolean visitedBefore = visitedUuids.contains(mainResult.getSource().getMasterFoodUuid());
				boolean isComplex = mainResult.getFoodType() == FoodType.COMPLEX;
				
				if (visitedBefore || isComplex) { continue; }
				
				// Only main results get a list position, here their index in the combined list,
				// such as 2 for C above.
				mainResult.getSource().setResultListPosition(finalResults.size());
				finalResults.add(mainResult);
				visitedUuids.add(mainResult.getSource().getMasterFoodUuid());
			}
		}
		
		return finalResults;
	}

	public void setCurrentSearchFilter(String currentSearchFilter) {
		this.currentSearchFilter = currentSearchFilter;
	}

	public String getCurrentSearchFilter() {
		return currentSearchFilter;
	}
	
	/** Cancels any in-progress search. */
	public void cancelPendingOperations() {
		// The lock keeps cancel from racing the worker thread as it replaces or clears the signal;
		// a signal that is already cancelled is left alone.
		searchCancelSignalLock.lock();
		try {
			if (searchCancelSignal != null && !searchCancelSignal.isCancelled()) {
				searchCancelSignal.cancel();
			}
		} finally {
			searchCancelSignalLock.unlock();
		}
	}
	
	private void setSearchCancelSignal(SQLiteCancellationSignalWrapper searchCancelSignal) {
		searchCancelSignalLock.lock();
		try {
			this.searchCancelSignal = searchCancelSignal;
		} finally {
			searchCancelSignalLock.unlock();
		}
	}
	
	/** @return true if a search is currently running, false once it has finished or was cancelled. */
	private boolean isSearching() {
		this.searchCancelSignalLock.lock();
		try {
			return searchCancelSignal != null;
		} finally {
			searchCancelSignalLock.unlock();
		}
	}
	
	@Override
	public void swipeToLogItem(final SearchResult searchResult) 
	{
		FoodLoggingSource source = searchResult.getSource();
		// The cast requires the adapter to be constructed with a FragmentContext.
		FragmentContext context = (FragmentContext) getContext();
		
		FoodUnitWithAmount foodUnitWithAmount = searchResult.getFoodUnitWithAmount();
		LoggableFood loggableFood = LoggableFoodFactory.getLoggableFood(context, masterFoodsDatabase, source);
		loggableFood.logWithUnit(context, foodLoggingController, foodUnitWithAmount);
		
		Set<String> refreshOptions = new HashSet<String>();
		
		// The first swipe on this adapter requests a full refresh, and later swipes request
		// ONLY_REFRESH_COUNTER; the flag is never reset within this code.
		if (hasLoggedViaOneSwipe) {
			refreshOptions.add("ONLY_REFRESH_COUNTER");
		} else {
			hasLoggedViaOneSwipe = true;
		}
		
		context.requestActivityRefreshUi(refreshOptions);
		
	}
}
