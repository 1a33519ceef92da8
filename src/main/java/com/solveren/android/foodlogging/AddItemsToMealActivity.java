/*
 * Lets the user add items to one meal through three tabs (food search, saved meals, barcode
 * scanner), each shown as a fragment in one shared container, with a count of the meal's logged
 * entries in the action bar. onCreate hides the scanner tab outside a fixed set of locales and
 * wires the tab views. The tab to show is read from the intent, can be overwritten by saved state,
 * and is applied in onResume. The counter is recomputed on resume, on new intents and on fragment
 * refresh requests, and a change resets an open food search. Static helpers relaunch this screen
 * on top of the stack, optionally naming the tab to open.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.android.foodlogging.savedmeals.SavedMealsFragment;
import com.solveren.android.foodlogging.search.SearchSpeedTesterActivity;
import com.solveren.android.foodlogging.sessions.FoodLoggingEvent;
import com.solveren.android.foodlogging.sessions.FoodLoggingSessionManager;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AddItemsToMealActivity extends BaseFragmentActivity
		                                                                        implements View.OnClickListener, FragmentContext.OnFragmentUiRefreshRequestedListener {

	/**
	 * Key that a fragment may place in the argument set passed to refreshUi so that only the
	 * counter is updated and the food search is left as it is.
	 */
	public static final String ONLY_REFRESH_COUNTER = "ONLY_REFRESH_COUNTER";
	private static final String STATE_ITEM_COUNTER_VALUE = "STATE_ITEM_COUNTER_VALUE";
	private static final String STATE_SELECTED_TAB = "STATE_SELECTED_TAB";
	private static final String EXTRA_TAB = "EXTRA_TAB";

	public enum AddItemsTab {

		FOOD_SEARCH (R.id.add_item_search_tab),
		SAVED_MEALS (R.id.add_item_saved_meals_tab),
		BARCODE_SCANNER (R.id.add_item_barcode_scanner_tab);

		public int viewId;

		private AddItemsTab(int viewId){
			this.viewId = viewId;
		}
	}

	/**
	 * Starts at 0. A change in this value, not its absolute size, decides whether the food search
	 * is reset.
	 */
	private int numberOfItemsInMeal;
	private View tabsBackground;
	private AddItemsTab selectedTab = AddItemsTab.FOOD_SEARCH;
	/**
	 * Tabs left visible after the locale check, in enum order. The barcode scanner tab is left out
	 * when it is hidden.
	 */
	private ArrayList<AddItemsTab> visibleTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title names this meal's time slot. The slot computed for the current time is handed
		// to ActivityDataUtils together with the intent extras.
		TimeSlot timeSlot = ActivityDataUtils.getTimeSlot(
				TimeSlotUtils.computeTimeSlotForCurrentTime(this),
				getIntent().getExtras(), null);

		// The theme has to be set before super.onCreate so that the views created from now on use
		// it.
		setTheme(R.style.ActionBarPrimary);
		super.onCreate(savedInstanceState);

		new ActivityDecorator(this)
				.setTitle(TimeSlotUtils.getSlotLongNameResId(timeSlot))
				.flattenActionBar()
				.setupContentLayout(R.layout.add_items_to_meal_screen);
		// Only records the requested tab. The fragment is not committed until onResume, and a tab
		// restored from saved state can still replace this one before then.
		readSelectedTabFromIntent(getIntent());

		tabsBackground = findViewById(R.id.add_item_tabs_background);

		// The barcode scanner tab is offered only for these five locales and the two country
		// codes. Every other locale hides it.
		boolean shouldSeeBarcodeScanner = LocaleUtils.isLocale(Locale.US)
				|| LocaleUtils.isLocale(Locale.CANADA)
				|| LocaleUtils.isLocale(Locale.UK)
				|| LocaleUtils.isLocale(Locale.GERMANY)
				|| LocaleUtils.isLocale(Locale.JAPAN)
				|| LocaleUtils.isCountry("AT")
				|| LocaleUtils.isCountry("AU");

		visibleTabs = new ArrayList<AddItemsTab>();
		for( AddItemsTab tab : AddItemsTab.values()){

			// A hidden scanner tab loses both its spacer and its button and gets no click
			// listener, so it can never be selected by a tap.
			if( !shouldSeeBarcodeScanner && tab == AddItemsTab.BARCODE_SCANNER ){
				findViewById( R.id.add_item_barcode_scanner_spacer ).setVisibility( View.GONE );
				findViewById( AddItemsTab.BARCODE_SCANNER.viewId ).setVisibility( View.GONE );
			} else {
				visibleTabs.add( tab );
				findViewById( tab.viewId ).setOnClickListener( this );
			}
		}

		// Runs before onRestoreInstanceState, which may overwrite the count with the saved value.
		// onResume then compares the live count against that saved value.
		refreshNumberOfItemsInMeal();
	}

	/**
	 * Replaces the container's fragment with a new one for the tab, logs the switch, and marks
	 * only that tab's view as selected.
	 */
	private void selectTab(AddItemsTab tab) {
		FragmentContext fc = new FragmentContext(this);
		if (fc.isDestroyed()) return;

		Fragment topFragment = getTopFragment();
		// Each fragment is committed with tab.name() as its tag, so a matching top fragment means
		// the tab is already showing. This keeps every onResume from rebuilding the fragment and
		// logging a duplicate TAB_SWITCHED event.
		if (doesFragmentRepresentTab(topFragment, tab)) return;

		Map<String, String> loggingExtras = Collections.singletonMap("tab", tab.name());
		FoodLoggingSessionManager.getInstance().addEvent(FoodLoggingEvent.EventType.TAB_SWITCHED, loggingExtras);

		// The keyboard is closed before the swap, so one raised by the search field does not stay
		// open over another tab.
		SoftKeyboardHelper.hide(this);

		Fragment selected = getFragment(tab);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.add_items_fragment_container, selected, tab.name())
				.commit();

		// The selected flag is cleared on the hidden scanner view too. That is harmless because
		// the view is GONE.
		for (AddItemsTab viewTab : AddItemsTab.values()) {
			View view = findViewById(viewTab.viewId);
			view.setSelected(viewTab == tab);
		}
		selectedTab = tab;

	}

	private Fragment getTopFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.add_items_fragment_container);
	}

	/**
	 * A null fragment, or one with a different tag, never matches.
	 */
	private boolean doesFragmentRepresentTab(Fragment fragment, AddItemsTab tab) {
		boolean matches = fragment != null && tab.name().equals(fragment.getTag());
		return matches;
	}

	private Fragment getFragment(AddItemsTab tab) {
		Fragment selected;
		// Each new fragment gets every extra from the current intent except RETURN_DIRECTLY, so a
		// new intent changes what later fragments receive.
		FragmentBuilder fb = new FragmentBuilder().addAll(getIntent()).removeExtra("RETURN_DIRECTLY");
		switch (tab) {
		case FOOD_SEARCH:
			selected = fb.getFragment(FoodSearchFragment.class);
			break;
		case SAVED_MEALS:
			selected = fb.getFragment(SavedMealsFragment.class);
			break;
		case BARCODE_SCANNER:
			selected = fb.getFragment(BarcodeCaptureFragment.class);
			break;
		// Every current constant has a case. This guard only fires if a tab is added without a
		// matching fragment.
		default:
			throw new IllegalArgumentException("Unknown tab: " + tab);
		}
		return selected;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the tab chosen by the intent, by saved state or by a click. Calling it again for
		// the tab already showing does nothing.
		selectTab(selectedTab);
        // An empty set means a changed count also resets the search, unlike refreshUi calls that
        // carry ONLY_REFRESH_COUNTER.
        Set<String> intentArgs = Collections.emptySet();
		refreshNumberOfItemsInMealAndMaybeRefreshCurrentTab(intentArgs);
	}

	/**
	 * Builds a controller from the intent extras and counts its food day's entries for its time
	 * slot. When the count changes the options menu is invalidated so the counter is redrawn, and
	 * the method returns true. For example, a stored count of 2 and a live count of 3 gives true.
	 */
	private boolean refreshNumberOfItemsInMeal() {

		FoodLoggingController foodLoggingController = FoodLoggingUtils.
				createFoodLoggingController(this, getIntent().getExtras());
		@SuppressWarnings("deprecation")
		int newNumberOfItemsInMeal = foodLoggingController.getFoodDay().getFoodEntriesForTimeSlot(
				foodLoggingController.getTimeSlot()).size();
		boolean changed = newNumberOfItemsInMeal != numberOfItemsInMeal;
		if (changed) supportInvalidateOptionsMenu();
		numberOfItemsInMeal = newNumberOfItemsInMeal;

		return changed;
	}

	private void refreshNumberOfItemsInMealAndMaybeRefreshCurrentTab(Set<String> intentArgs) {
		// The refresh is the left operand of &&, so the counter updates even when
		// ONLY_REFRESH_COUNTER is present. Only the search reset depends on the flag.
		if (refreshNumberOfItemsInMeal() && !intentArgs.contains(ONLY_REFRESH_COUNTER)) {
			// Reset the search only when the meal's item count changed
			Fragment topFragment = getTopFragment();
			// A fragment tagged FOOD_SEARCH was built by getFragment from FoodSearchFragment,
			// which is what makes the cast below hold.
			if (topFragment != null && doesFragmentRepresentTab(topFragment, AddItemsTab.FOOD_SEARCH)) {
				((FoodSearchFragment) topFragment).reset();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_items_to_meal, menu);
		if ( LocalConfigurationFlags.DEBUG_USER ){
			menu.findItem( R.id.add_items_to_meal_debug_search_speeds ).setVisible( true );
		}
        // The skip-meal item is hidden unconditionally on this screen.
        menu.findItem(R.id.add_items_to_meal_skip_meal).setVisible(false);

		MenuItem itemCounterMenuItem = menu.findItem(R.id.add_items_to_meal_counter);
		// With no entries the counter is hidden. Otherwise its label shows the plural string for
		// the count, for example the singular form for 1.
		if (numberOfItemsInMeal == 0){
			itemCounterMenuItem.setVisible(false);
		} else {
			ViewGroup cartContainer = (ViewGroup) MenuItemCompat.getActionView(itemCounterMenuItem);
			final TextView itemCounterView = (TextView) cartContainer.findViewById(
					R.id.add_items_to_meal_counter_label);
			String counterString = getResources().getQuantityString(R.plurals.food_cart_item,
					numberOfItemsInMeal, numberOfItemsInMeal);
			itemCounterView.setText(counterString);
			// Tapping the counter opens the meal overview, brought to the top, with this screen's
			// current intent extras.
			itemCounterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent overviewIntent = LaunchUtils.createIntentToLaunchActivityToTop(
							AddItemsToMealActivity.this, MealOverviewActivity.class);
					overviewIntent.putExtras(getIntent());
					startActivity(overviewIntent);
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The debug speed-test item works only for debug users. The event is still passed to
		// super, so other menu items are handled there.
		if ( LocalConfigurationFlags.DEBUG_USER ){
			if ( id == R.id.add_items_to_meal_debug_search_speeds ){
				startActivity( LaunchUtils.createIntentToLaunchActivityToTop(this, SearchSpeedTesterActivity.class ));
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent must replace the old one, because getFragment and
		// refreshNumberOfItemsInMeal read getIntent() later.
		setIntent(intent);
		// The tab read here is applied by the onResume that follows this call when the activity is
		// reused.
		readSelectedTabFromIntent(intent);
        Set<String> intentArgs = Collections.emptySet();
        refreshNumberOfItemsInMealAndMaybeRefreshCurrentTab(intentArgs);
	}

	private void readSelectedTabFromIntent(Intent intent) {
		if( intent.hasExtra( EXTRA_TAB ) ){
			// valueOf throws IllegalArgumentException if the extra is not an exact constant name.
			selectedTab = AddItemsTab.valueOf( intent.getStringExtra( EXTRA_TAB ) );
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Restoring the old count lets the following onResume detect a change made while this
		// activity was in the background.
		if( savedInstanceState != null && savedInstanceState.containsKey( STATE_ITEM_COUNTER_VALUE) ){
			numberOfItemsInMeal = savedInstanceState.getInt(STATE_ITEM_COUNTER_VALUE);
		}

		// Runs after onCreate has read the intent, so a saved tab takes precedence over the
		// intent's tab.
		if( savedInstanceState.containsKey( STATE_SELECTED_TAB ) ){
			selectedTab = AddItemsTab.valueOf( savedInstanceState.getString( STATE_SELECTED_TAB) );
		}
	}

	/**
	 * Stores the two values read back in onRestoreInstanceState. The tab is stored as its constant
	 * name.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt( STATE_ITEM_COUNTER_VALUE, numberOfItemsInMeal );
		outState.putString( STATE_SELECTED_TAB, selectedTab.name() );
	}

	/**
	 * Maps the clicked view's id to its tab. Only views registered in onCreate reach this method.
	 */
	@Override
	public void onClick(View view) {

		for( AddItemsTab tab : AddItemsTab.values() ){
			if( tab.viewId == view.getId() ){
				selectTab(tab);
				break;
			}
		}
	}

	/**
	 * Builds an intent that brings this activity to the top of its task. Caller extras are copied
	 * only when the bundle is not null.
	 */
	public static Intent getIntentToReturnToScreen(Context context, Bundle foodLoggingExtras) {

		Intent returnToScreen = LaunchUtils.createIntentToLaunchActivityToTop( context, AddItemsToMealActivity.class );
		if( foodLoggingExtras != null ){
			returnToScreen.putExtras( foodLoggingExtras );
		}

		// The intent is passed to the session manager before it is returned, so each relaunch goes
		// through setStartFoodLoggingSession.
		FoodLoggingSessionManager.getInstance().setStartFoodLoggingSession(returnToScreen);

		return returnToScreen;
	}

	public static void returnToScreen(Context context, Bundle foodLoggingExtras) {
		Intent returnToScreen = getIntentToReturnToScreen(context, foodLoggingExtras);
		context.startActivity(returnToScreen);
	}

	public static void returnToScreenWithTab( Context context, AddItemsTab tab, Bundle extras ){
		// Writes into the caller's bundle, which must not be null. For an enum, toString gives the
		// constant name that readSelectedTabFromIntent parses back.
		extras.putString( EXTRA_TAB, tab.toString() );
        returnToScreen(context, extras);
	}

	/**
	 * Called by hosted fragments. Their argument set decides whether a changed count also resets
	 * the search.
	 */
	@Override
	public void refreshUi(Fragment sourceFragment, Set<String> intentArguments) {
        refreshNumberOfItemsInMealAndMaybeRefreshCurrentTab(intentArguments);
	}
}
