/*
 * Runs the food search screen. Each edit of the search box filters a list through the adapter, and
 * a footer below the list is updated when each search completes. On construction and on reset it
 * builds a list of suggestions from three sources, in order: foods associated with the meal being
 * logged, foods this time slot logs most, then the most logged foods overall. Foods already logged
 * in this slot's meal go last. Each UUID is then resolved as a master food, a custom food or a
 * recipe. The result count stored by the search callback decides whether
 * maybeRestoreActiveSearchFilter acts. Clicking a result records an event and opens the log-food
 * card with the result's source.
 */
package com.solveren.android.foodlogging.search;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.LogFoodFragment;
import com.solveren.android.foodlogging.PersonalFoodAssociationsTable;
import com.solveren.android.foodlogging.RecentlyLoggedFoodCache;
import com.solveren.android.foodlogging.fooddatabase.DisplayableFoodFactory;
import com.solveren.android.foodlogging.fooddatabase.FoodAssociationsTable;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.RecipeLoader;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.fooddatabase.SearchResult;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.android.foodlogging.models.DisplayableFood;
import com.solveren.android.foodlogging.models.DisplayableFoodEntryFactory;
import com.solveren.android.foodlogging.models.FoodUnitWithAmount;
import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.android.foodlogging.models.StandardUnit;
import com.solveren.android.foodlogging.recipes.models.Recipe;
import com.solveren.android.foodlogging.sessions.FoodLoggingEvent;
import com.solveren.android.foodlogging.sessions.FoodLoggingSessionManager;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.FoodColorSystem;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.android.utils.ActivityLauncher;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as its own list click listener, as the adapter's search-complete listener and as the
 * footer's refresh listener, so each of these callbacks comes back into this object.
 */
public class FoodSearchController implements AdapterView.OnItemClickListener,
		FoodSearchAdapter.SearchCompleteListener, FoodSearchFooterViewController.OnSearchRefreshRequestedListener {

	/**
	 * Cap on recent items taken from the current time slot in the first pass of
	 * getRecentlyLoggedUUIDs.
	 */
	private static final int MAX_RECENT_ITEMS_PER_TIMESLOT = 20;
	/**
	 * Cap on all recent items; the overall pass only fills what the time-slot pass left, e.g. 20
	 * slot items leave 60, 5 slot items leave 75.
	 */
	private static final int MAX_RECENT_ITEMS = 80;

	protected FragmentContext context;
	protected FoodSearchAdapter adapter = null;

	private FoodLoggingController foodLoggingController;
	private final RecentlyLoggedFoodCache recentlyLoggedFoodCache;
	private EditText searchEditView;
	private View searchClearButton;
	private final PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase;
	protected final ListView listView;
	private FoodSearchFooterViewController footerController;
	private Filter searchFilter;
	/**
	 * Written only in onSearchComplete, so it stays 0 until a search finishes and is 0 again after
	 * any search with no results.
	 */
	private int lastNumberOfSearchResults;

	public FoodSearchController(FragmentContext context, ListView listView, FoodLoggingController foodLoggingController,
								PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase,
								RecentlyLoggedFoodCache recentlyLoggedFoodCache) {
		this.context = context;
		this.listView = listView;
		this.foodLoggingController = foodLoggingController;
		this.masterFoodsDatabase = masterFoodsDatabase;
		this.recentlyLoggedFoodCache = recentlyLoggedFoodCache;
		// init reads the controller, database and cache, so every field must be assigned before
		// this call.
		init(context);
	}

	/**
	 * Acts only when no search has completed yet or the last one found nothing. A non-empty query
	 * is put back with focus and keyboard; otherwise focus is dropped and the empty filter runs.
	 */
	public void maybeRestoreActiveSearchFilter(String searchQuery) {
		if (lastNumberOfSearchResults == 0) {
			if (!StringUtils.isEmpty(searchQuery)) {
				focusOnSearchView();
				setSearchFilter(searchQuery);
			} else {
				clearFocusFromSearchView();
				setSearchFilter("");
			}
		}

	}

	public String getCurrentSearchFilter() {
		// Reads the filter held by the adapter, not the text in the box.
		return adapter.getCurrentSearchFilter();
	}

	private void init(FragmentContext context) {

		searchEditView = (EditText) context.findViewById(R.id.food_logging_search_search_box);
		searchEditView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchEditView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence input, int start, int before, int count) {
				// Every text change starts a new filter pass; the clear button shows only while
				// the box has text.
				applySearchFilter(input.toString());
				ViewUtils.setVisibilityIfChanged(searchClearButton, input.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchClearButton = context.findViewById(R.id.food_logging_search_clear_button);
		searchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which runs the empty filter and hides
				// this button.
				searchEditView.setText("");
			}
		});

		// The footer must exist before the adapter is created and before any text change, because
		// applySearchFilter and onSearchComplete both use it.
		footerController = new FoodSearchFooterViewController(context, listView, masterFoodsDatabase, this);

		// The suggestions are computed here and in reset only, then handed to the adapter.
		List<SearchResult> inMemoryItemsSearchResults = getInMemoryItemsAsSearchResults();

		adapter = new FoodSearchAdapter(context, inMemoryItemsSearchResults, masterFoodsDatabase, this,
				foodLoggingController, recentlyLoggedFoodCache);
		// Kept so each text change reuses the adapter's own filter.
		searchFilter = adapter.getFilter();
		// A zero cache colour hint makes the list's scrolling cache transparent.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

		// skip clicks on the footer views

		if (footerController.isFooter(view)) {
			// Footer rows are not search results, so we return before adapter.getItem is asked for
			// their position.
			return;
		}

		final SearchResult searchResult = adapter.getItem(position);

		// Drops focus and the keyboard before the log-food card opens.
		clearFocusFromSearchView();

		// log the item-clicked event

		Map<String, String> loggingExtras = CollectionUtils
				.createMapBuilderAndPut("position", Integer.toString(position))
				.put("recent", Boolean.toString(searchResult.getSource().isRecentResult())).getMap();

		// Records the clicked position and whether the result came from the suggestions, which set
		// the recent flag on their sources.
		FoodLoggingSessionManager.getInstance().addEvent(FoodLoggingEvent.EventType.CLICK, loggingExtras);

		// navigate to log food

		FoodLoggingSource source = searchResult.getSource();

		// The new card gets this screen's starting arguments plus the result's source; only the
		// intent's extras go to the modal activity.
		Intent intent = ActivityLauncher.withEmptyIntent(context, LogFoodFragment.Extras.values()).withExtras(context.getStartingArguments())
				.withExtra(LogFoodFragment.Extras.SOURCE, source).getCurrentIntent();

		SimpleModalCardActivity.startActivity(context, LogFoodFragment.class, intent.getExtras());
	}

	private void applySearchFilter(String incomingSearchFilter) {

		Map<String, String> loggingExtras = Collections.singletonMap("query", incomingSearchFilter);
		// Records the raw query as typed, before any results exist.
		FoodLoggingSessionManager.getInstance().addEvent(FoodLoggingEvent.EventType.SEARCH_START, loggingExtras);

		// The footer is hidden and the adapter's pending work cancelled before the new filter
		// starts; onSearchComplete shows the footer again.
		footerController.hideListFooterComponents();
		adapter.cancelPendingOperations();
		// search results will be handled in onSearchComplete
		searchFilter.filter(incomingSearchFilter);
	}

	@Override
	public void onSearchComplete(int resultCount, String query) {
		// Each completed search scrolls the list back to the first row after the header.
		listView.setSelectionAfterHeaderView();
		if (StringUtils.isEmpty(query)) {
			// An empty query puts focus and the keyboard back on the search box.
			focusOnSearchView();
		}
		Map<String, String> loggingExtras = CollectionUtils
				.createMapBuilderAndPut("query", query)
				.put("count", Integer.toString(resultCount)).getMap();
		FoodLoggingSessionManager.getInstance().addEvent(FoodLoggingEvent.EventType.SEARCH, loggingExtras);
		
		footerController.showListFooter(query, resultCount);

		// Read later by maybeRestoreActiveSearchFilter.
		lastNumberOfSearchResults = resultCount;
	}

	private List<SearchResult> getInMemoryItemsAsSearchResults() {
		// Insertion order sets the display order, and a UUID found by more than one source stays
		// only at its first position.
		LinkedHashSet<UUID> allUuids = new LinkedHashSet<UUID>();

		// add associated items from both the individual and master food item associations table

		List<FoodEntry> currentlyLoggedMealEntries = foodLoggingController.getCurrentlyLoggedMeal();
		boolean isCurrentlyLoggedMealEmpty = CollectionUtils.isEmpty(currentlyLoggedMealEntries);
		// Associations are looked up only when the meal being logged has entries; both tables are
		// keyed by that meal's master food UUIDs and the time slot.
		if (!isCurrentlyLoggedMealEmpty) {
			Set<UUID> currentlyLoggedMealUUIDs = DisplayableFoodEntryFactory
					.getMasterFoodsUuidsFromEntries(currentlyLoggedMealEntries);

			PersonalFoodAssociationsTable personalFoodAssociationsTable = new PersonalFoodAssociationsTable(context);
			List<UUID> personalFoodAssociations = personalFoodAssociationsTable.getAssociatedFoodItems(
					currentlyLoggedMealUUIDs, foodLoggingController.getTimeSlot());
			allUuids.addAll(personalFoodAssociations);

			FoodAssociationsTable foodAssociationsTable = new FoodAssociationsTable(SqliteAbstraction
					.onAndroid(masterFoodsDatabase.getDatabase()));
			List<UUID> generalFoodAssocations = foodAssociationsTable
					.getAssociatedFoodItems(currentlyLoggedMealUUIDs, foodLoggingController.getTimeSlot());
			allUuids.addAll(generalFoodAssocations);
		}

		// add recently logged foods

		List<UUID> recentlyLoggedUUIDs = getRecentlyLoggedUUIDs();
		// Recent foods come after all associated foods.
		allUuids.addAll(recentlyLoggedUUIDs);

		// move any items already in the currently logged meal to the bottom of the list
		if (!isCurrentlyLoggedMealEmpty) {
			// Run only when the meal is non-empty. The meal's UUIDs are read again from the stored
			// food day for this slot.
			moveItemsInCurrentlyLoggedMealToBottom(allUuids);
		}

		return getInMemoryFoodUuidsAsSearchResults(allUuids);
	}

	private List<UUID> getRecentlyLoggedUUIDs() {
		// first get the most frequently used items for the time slot
		Set<UUID> excludedUuids = new HashSet<UUID>();
		// The exclusion set is still empty on this first call.
		List<UUID> uuids = recentlyLoggedFoodCache.getTopItemsForTimeSlot(MAX_RECENT_ITEMS_PER_TIMESLOT,
				foodLoggingController.getTimeSlot(), excludedUuids);
		// to reach the max amount of recent items we want to show, calculate the number of items by subtracting the
		// number of time slot items we added in the first step from the total number of recent items we want to show
		int otherLimit = MAX_RECENT_ITEMS - uuids.size();
		// excludeUuids = the uuids we've already added to the result list (i.e. the time slot items)
		excludedUuids.addAll(uuids);
		// now add the remaining most frequently used items for all timeslots
		List<UUID> otherUuids = recentlyLoggedFoodCache.getTopItems(otherLimit, excludedUuids,
				foodLoggingController.getTimeSlot());
		// finally, combine the time slot items with the overall most frequently used items and return the full list
		uuids.addAll(otherUuids);
		// The list holds the slot items first, then the overall items, which exclude the slot
		// items.
		return uuids;
	}

	/**
	 * The iterator removes each item in the meal and the items are then appended in their old
	 * order, e.g. [A, B, C] with A in the meal becomes [B, C, A]. On the LinkedHashSet passed in,
	 * re-added elements go to the end.
	 */
	private void moveItemsInCurrentlyLoggedMealToBottom(Collection<UUID> uuids) {
		Set<UUID> currentMealItems = getCurrentMealUuids();

		List<UUID> uuidsMovedToBottom = new ArrayList<UUID>();
		Iterator<UUID> uuidIterator = uuids.iterator();
		while (uuidIterator.hasNext()) {
			UUID current = uuidIterator.next();
			if (currentMealItems.contains(current)) {
				uuidsMovedToBottom.add(current);
				uuidIterator.remove();
			}
		}

		uuids.addAll(uuidsMovedToBottom);
	}

	private Set<UUID> getCurrentMealUuids() {
		// ActivityDataUtils picks the day from the start of today and the screen's starting
		// arguments.
		Calendar date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()),
				context.getStartingArguments(), null);
		List<FoodEntry> currentMeal = new FoodEntriesTable(context).getFoodDay(date)
				.getFoodEntriesForTimeSlot(foodLoggingController.getTimeSlot());

		Set<UUID> currentMealUuids = new HashSet<UUID>();
		for (FoodEntry entry : currentMeal) {
			// A custom food UUID wins over a master food UUID; an entry with neither adds nothing.
			if (entry.getCustomFoodUuid() != null) {
				currentMealUuids.add(entry.getCustomFoodUuid());
			} else if (entry.getMasterFoodUuid() != null) {
				currentMealUuids.add(entry.getMasterFoodUuid());
			}
		}

		return currentMealUuids;
	}

	private List<SearchResult> getInMemoryFoodUuidsAsSearchResults(final LinkedHashSet<UUID> uuids) {
		// determine the food type of each item (master, custom or recipe) and fetch the displayable item

		// fetch the master foods in one batch

		Set<UUID> uuidsToLoad = new HashSet<UUID>(uuids);
		ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
		FoodColorSystem foodColorSystem = CurriculumConfigurationManager.get(context)
				.getCurriculumConfiguration().foodColorSystem;

		// get master foods

		List<DisplayableFood> foods = new DisplayableFoodFactory(masterFoodsDatabase, foodResources, foodColorSystem)
				.loadByUuids(uuidsToLoad);

		// Master foods are keyed by UUID so the results can later follow the order of the input
		// set.
		Map<UUID, DisplayableFood> uuidToFoodMap = new HashMap<UUID, DisplayableFood>(foods.size());
		for (DisplayableFood food : foods) {
			uuidToFoodMap.put(food.getUuid(), food);
		}

		uuidsToLoad.removeAll(uuidToFoodMap.keySet());

		// get custom foods

		Map<UUID, FoodEntry> uuidToCustomFoodMap = new HashMap<UUID, FoodEntry>();
		// Skipped when every UUID was already a master food.
		if (!uuidsToLoad.isEmpty()) {
			FoodEntriesTable foodEntriesTable = FoodEntriesTable.createInstance(context);
			List<FoodEntry> unloggedCustomFoods = foodEntriesTable.getCustomFoods(uuidsToLoad);
			for (FoodEntry unloggedCustomFood : unloggedCustomFoods) {
				uuidToCustomFoodMap.put(unloggedCustomFood.getCustomFoodUuid(), unloggedCustomFood);
			}

			uuidsToLoad.removeAll(uuidToCustomFoodMap.keySet());
		}

		// get recipes

		Map<UUID, Recipe> uuidToRecipeMap = new HashMap<UUID, Recipe>();
		// Skipped when master and custom foods resolved everything; UUIDs still left afterwards
		// produce no result.
		if (!uuidsToLoad.isEmpty()) {
			RecipeLoader recipeLoader = new RecipeLoader(masterFoodsDatabase, foodResources, foodColorSystem);
			List<Recipe> loadedRecipes = recipeLoader.loadByUuids(uuidsToLoad);
			for (Recipe recipe : loadedRecipes) {
				uuidToRecipeMap.put(recipe.getUuid(), recipe);
			}

			uuidsToLoad.removeAll(uuidToRecipeMap.keySet());
		}

		// build the search results based on the order of the original uuids list

		List<SearchResult> results = new ArrayList<SearchResult>();
		// i counts every input UUID, including ones that produce no result, so positions can have
		// gaps, e.g. [A, B, C] with B unresolved gives positions 0 and 2.
		int i = 0;
		for (UUID uuid : uuids) {
			SearchResult result = null;
			if (uuidToCustomFoodMap.containsKey(uuid)) {
				FoodEntry entry = uuidToCustomFoodMap.get(uuid);
				result = getSearchResultFromCustomFoodEntry(masterFoodsDatabase, entry);
			} else if (uuidToFoodMap.containsKey(uuid)) {
				DisplayableFood food = uuidToFoodMap.get(uuid);
				result = getSearchResultFromRecentFood(food);
			} else if (uuidToRecipeMap.containsKey(uuid)) {
				Recipe recipe = uuidToRecipeMap.get(uuid);
				result = getSearchResultFromRecipe(recipe);
			}

			// The result is null for an unresolved UUID or a custom food with no name; such
			// entries are dropped.
			if (result != null) {
				result.getSource().setResultListPosition(i);
				results.add(result);
			}

			i++;
		}

		return results;

	}

	private SearchResult getSearchResultFromRecentFood(DisplayableFood food) {

		// set the search result item
		FoodLoggingSource source = new FoodLoggingSource()
				.setMasterFoodUuid(food.getUuid())
				.setCategoryMasterFoodUuid(food.getCategoryUuid())
				.setRecentResult();

		// The amount and unit come from the cache's most frequently used unit for this food, or a
		// default.
		FoodUnitWithAmount foodUnitWithAmount = recentlyLoggedFoodCache.getMostFrequentlyUsedUnitOrDefault(food);

		return new SearchResult(food.getColor(), food.getName(), source, foodUnitWithAmount);
	}

	private SearchResult getSearchResultFromCustomFoodEntry(
			PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, FoodEntry entry) {
		String brandAndName = entry.getStoredBrandAndName();
		// A custom food with no stored brand and name cannot be shown, so it is dropped.
		if (StringUtils.isEmpty(brandAndName)) {
			return null;
		}

		// set the search result item

		FoodLoggingSource source = new FoodLoggingSource()
				.setCustomFoodUuid(entry.getCustomFoodUuid())
				.setRecentResult();

		ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
		// Calories are cut to an int and then split per serving, e.g. 250.7 calories over 2
		// servings gives 125 per serving and an amount of 2. With no servings the whole value is
		// one serving.
		double caloriesPerServing = entry.getCalories().intValue();
		double numberOfServings = 1;
		if (entry.getServings() != null) {
			caloriesPerServing = caloriesPerServing / entry.getServings();
			numberOfServings = entry.getServings();
		}

		// The plural unit is used only when the amount is above one.
		PreciseUnit servings = PreciseUnit.fromStandardUnit(
				numberOfServings > 1 ? StandardUnit.SERVINGS : StandardUnit.SERVING, foodResources, caloriesPerServing);
		FoodUnitWithAmount foodUnitWithAmount = new FoodUnitWithAmount(numberOfServings).setPreciseUnit(servings);

		return new SearchResult(FoodType.COMPLEX, brandAndName, source, foodUnitWithAmount);
	}

	private SearchResult getSearchResultFromRecipe(Recipe recipe) {

		// set the search result item

		FoodLoggingSource source = new FoodLoggingSource()
				.setRecipeUuid(recipe.getUuid())
				.setRecentResult();

		ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(context.getResources());
		// A recipe is always offered as one serving at its calories per serving.
		PreciseUnit serving = PreciseUnit.fromStandardUnit(StandardUnit.SERVING, foodResources,
				recipe.getCaloriesPerServing());
		FoodUnitWithAmount foodUnitWithAmount = new FoodUnitWithAmount(1.0).setPreciseUnit(serving);

		return new SearchResult(FoodType.COMPLEX, recipe.getRecipeName(), source, foodUnitWithAmount);
	}

	private void setSearchFilter(String filterText) {
		// Setting the text fires onTextChanged; the cursor is then moved to the end of the new
		// text.
		searchEditView.setText(filterText);
		searchEditView.setSelection(filterText.length());
		applySearchFilter(filterText);
	}

	private void focusOnSearchView() {
		// Focus is requested as if from touch, then the soft keyboard is shown for the box.
		searchEditView.requestFocusFromTouch();
		SoftKeyboardHelper.showKeyboard(context, searchEditView);
	}

	private void clearFocusFromSearchView() {
		searchEditView.clearFocus();
		context.hideSoftKeyboard(searchEditView);
	}

	public void releaseResources() {
		// Only the footer holds resources that need releasing here.
		footerController.releaseResources();
	}

	@Override
	public void onSearchRefreshRequested() {
		// Reruns the search with the adapter's current filter text.
		applySearchFilter(getCurrentSearchFilter());
	}

	public void reset() {
		// Rebuilds the suggestions, since the meal, recents or time slot may have changed, then
		// gives them to the adapter before the filter is cleared.
		List<SearchResult> inMemoryItemsSearchResults = getInMemoryItemsAsSearchResults();
		adapter.resetInMemoryItemsSearchResults(inMemoryItemsSearchResults);
		adapter.notifyDataSetChanged();
		setSearchFilter("");
	}

}
