package com.solveren.wlc.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.recipes.RecipeSearchFragment;
import com.solveren.android.groups.GroupsMultiModeFragment;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.coaching.messaging.CoachMessagingFragment;
import com.solveren.wlc.ui.debug.DebugFragment;
import com.solveren.wlc.ui.history.HistoryFragment;
import com.solveren.wlc.ui.measurements.WeightGraphMultiModeFragment;
import com.solveren.wlc.ui.tasklist.TaskListFragment;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.help.HelpWebViewFragment;
import com.lorbebex.noom.preferences.MainPreferenceFragment;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that takes care of showing and hiding the navigation drawer.
 */
public class NavDrawer {

	/**
	 * Callers pick an item by tag, not by position, because visibility constraints and branding
	 * can shift positions.
	 */
	public enum LaunchTag {
		COACH,
		GROUPS,
		COACH_MESSAGING,
		WEIGHT_GRAPH,
		RECIPES,
		BRANDING_LINK,
		GO_PRO,
		HISTORY,
		SETTINGS,
		HELP,
		HEALTH_SCORE
	}

	private BaseFragmentActivity activity;
	private OnNavDrawerItemSelectedListener listener;
    private NavDrawerAdapter adapter;
	private DrawerLayout drawerLayout;
	private LinearLayout menuView;
    private ListView drawerList;
	private final int contentResId;
	private ActionBarDrawerToggle drawerToggle;
	private int lastHighlightedItemPosition;
	private List<? extends NavDrawerItem> drawerItems;
	private LayoutInflater inflater;
	private NavDrawerItem initialChoice;
	private int initialChoicePosition;
	/**
	 * Set only when an item is clicked while the drawer is open. A second click before the close
	 * replaces the first operation.
	 */
	private Runnable pendingPostDrawerCloseOperation;	// The Fragment change operaton to occur after the Nav Drawer has closed, or null otherwise.

	public NavDrawer(BaseFragmentActivity activity,
	                 int drawerLayoutResId,
	                 int listViewResId,
	                 int contentFrameResId,
	                 OnNavDrawerItemSelectedListener listener) {
		this.activity = activity;
		this.listener = listener;

        NavDrawerItem purchaseDrawerIntentItem;
        if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()){
            purchaseDrawerIntentItem =
                    new NavDrawerIntentItem(activity, ProBuyScreenActivity.getBuyScreenIntent(activity, "nav_drawer"), R.string.home_menu_get_a_coach, R.drawable.drawer_icon_get_a_coach)
                            .viewableBy(new NavDrawerItem.IsApplicableForStructuredProgramPurchase())
                            .launchableBy(LaunchTag.GO_PRO);
        }
        else{
            purchaseDrawerIntentItem =
                    new NavDrawerIntentItem(activity, ProBuyScreenActivity.getBuyScreenIntent(activity, "nav_drawer"), R.string.home_menu_go_pro, R.drawable.drawer_icon_go_pro)
                            .viewableBy(new NavDrawerItem.FreeOnly())
                            .launchableBy(LaunchTag.GO_PRO);
        }

		// List order is display order. DebugFragment has no launch tag, so launchBeforeFirstDraw
		// can never reach it. The list is a mutable ArrayList so the branding step below can
		// change it.
		drawerItems = new ArrayList<>(Arrays.asList(
                new NavDrawerFragmentItem(activity, TaskListFragment.class, R.string.home_tab_home_title, R.drawable.drawer_icon_home).asInitialChoice().launchableBy(LaunchTag.COACH),
				new NavDrawerPaidFragmentItem(activity, GroupsMultiModeFragment.class, R.string.home_tab_group_title, R.drawable.drawer_icon_group).accessibleBy(new NavDrawerItem.GroupUsersOnly()).viewableBy(new NavDrawerItem.GroupsAllowed()).launchableBy(LaunchTag.GROUPS),
                new NavDrawerFragmentItem(activity, CoachMessagingFragment.class, R.string.home_menu_coaching, R.drawable.drawer_icon_messages).viewableBy(new NavDrawerItem.HasCoach()).launchableBy(LaunchTag.COACH_MESSAGING),
				new NavDrawerFragmentItem(activity, WeightGraphMultiModeFragment.class, R.string.home_tab_weight_graph, R.drawable.drawer_icon_weight_graph).launchableBy(LaunchTag.WEIGHT_GRAPH),
				new NavDrawerFragmentItem(activity, RecipeSearchFragment.class, R.string.home_tab_recipes_title, R.drawable.drawer_icon_recipes).viewableBy(new NavDrawerItem.AllowRecipes()).launchableBy(LaunchTag.RECIPES),
				purchaseDrawerIntentItem,
                new NavDrawerFragmentItem(activity, HistoryFragment.class, R.string.home_tab_history_title, R.drawable.drawer_icon_history).viewableBy(new NavDrawerItem.HasAccessToHistory()).launchableBy(LaunchTag.HISTORY),
                new NavDrawerFragmentItem(activity, MainPreferenceFragment.class, R.string.home_menu_settings, R.drawable.drawer_icon_settings).launchableBy(LaunchTag.SETTINGS),
                new NavDrawerFragmentItem(activity, HelpWebViewFragment.class, R.string.home_menu_help, R.drawable.drawer_icon_help).launchableBy(LaunchTag.HELP),
                new NavDrawerFragmentItem(activity, DebugFragment.class, R.string.home_menu_debug, R.drawable.drawer_icon_debug).viewableBy(new NavDrawerItem.DebugUsersOnly())
			)
		);

        // Runs before the adapter is built, so branding changes decide which items are shown and
        // at which positions.
        BrandingConfiguration.get(activity).maybeCustomizeNavDrawer(drawerItems);


        // The adapter holds only items whose shouldShow() is true. Its positions differ from
        // drawerItems indices whenever an earlier item is hidden.
        adapter = new NavDrawerAdapter(activity, listViewResId, drawerItems);

		menuView = (LinearLayout)activity.findViewById(R.id.nav_drawer_menu);
		drawerList = (ListView)activity.findViewById(listViewResId);
		drawerLayout = (DrawerLayout)activity.findViewById(drawerLayoutResId);
		this.contentResId = contentFrameResId;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Toolbar toolbar = (Toolbar)activity.findViewById(R.id.action_bar);

        drawerToggle = new ActionBarDrawerToggle(activity,	drawerLayout,
                toolbar,
                R.string.drawer_open,R.string.drawer_close)
		{
			// Called when the anavigation drawer is closed
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				runPendingPostDrawerCloseOperation();
				activity.invalidateOptionsMenu();
			}

			// Called when the navigation drawer is opened
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				activity.invalidateOptionsMenu();
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				if (newState != DrawerLayout.STATE_IDLE) {
					// The drawer started moving => make sure we hide the soft keyboard.
					SoftKeyboardHelper.hide(activity);
				}
			}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Starts the pending fragment switch once the drawer is under 9% open, instead of
                // waiting for the full close callback.
                if (slideOffset < 0.09f) {
                    runPendingPostDrawerCloseOperation();
                }

            }

            // The field is cleared before posting. Whichever of onDrawerSlide and onDrawerClosed
            // comes first runs the operation, and it runs only once. Posting moves it out of the
            // drawer callback.
            private void runPendingPostDrawerCloseOperation() {
                if (pendingPostDrawerCloseOperation != null) {
                    Runnable op = pendingPostDrawerCloseOperation;
                    pendingPostDrawerCloseOperation = null;
                    drawerLayout.post(op);
                }
            }
		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);

		drawerList.setAdapter(adapter);

		// Handle icon and title for the drawer header
        int homeScreenDrawerIconResId = BrandingConfiguration.get(activity).getHomeScreenDrawerIconResId();
        ImageView drawerHeaderIcon = ((ImageView)drawerLayout.findViewById(R.id.nav_drawer_header_icon));
        drawerHeaderIcon.setImageResource(homeScreenDrawerIconResId);
        int homeScreenDrawerTitleResId = BrandingConfiguration.get(activity).getHomeScreenDrawerTitleResId();
        TextView drawerHeaderText = ((TextView)drawerLayout.findViewById(R.id.nav_drawer_header_app_name));
        drawerHeaderText.setText(homeScreenDrawerTitleResId);
        String homeScreenDrawerStatusString = BrandingConfiguration.get(activity).getAppStatusString();
        TextView drawerHeaderStatus = ((TextView)drawerLayout.findViewById(R.id.nav_drawer_header_status));
        drawerHeaderStatus.setText(homeScreenDrawerStatusString);

        View navDrawerHeader = drawerLayout.findViewById(R.id.nav_drawer_header);
        navDrawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close drawer when clicked on header
                drawerLayout.closeDrawers();
            }
        });

		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
                final NavDrawerItem item = adapter.getItem(position);
                // With no view there is nothing to check, so the click is logged and dropped: no
                // selection change and no item action.
                if (view == null) {
                    Crashlytics.log(String.format("Clicked null view for nav drawer item %s.", item.getClass().toString()));
                    return;
                }
                // Only Fragment items move lastHighlightedItemPosition. Back-stack changes restore
                // the check to that position.
                if (view.isEnabled() && item instanceof NavDrawerFragmentItem) {
                    lastHighlightedItemPosition = position;
                }
                else {
                    // Cancel the check when a non-Fragment item is selected => it will keep the previous one selected (visually).
                    // By the way, the "isEnabled" part is just a fail-safe.
                    drawerList.setItemChecked(position, false);
                    drawerList.setItemChecked(lastHighlightedItemPosition, true);
                }
                // Order matters: item.onClick changes fragments first. notifyDataSetChanged then
                // redraws rows so bold text follows the checked position. The listener is told
                // last.
                Runnable op = new Runnable() {
                    @Override
                    public void run() {
                        item.onClick(activity, contentResId);
                        adapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onNavDrawerItemSelected(item);
                        }
                    }
                };
				// When the drawer is already closed, as with a programmatic click from
				// launchBeforeFirstDraw, there is no animation to wait for, so the operation runs
				// at once.
				boolean isOpen = drawerLayout.isDrawerOpen(menuView);
                if (isOpen) {
                    // Post the operation so it performs after the drawer close animation.
                    pendingPostDrawerCloseOperation = op;
					drawerLayout.closeDrawer(menuView);
                }
                else {
                    op.run();
                }
			}
		});

		// Back-stack changes come from the Back key as well as from drawer clicks, so the
		// highlight is resynced here in both cases.
		activity.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				modifyHighlightAfterBackStackChange();
			}
		});

		// Runs last, after the adapter and listeners are in place, because it checks a list row
		// and notifies the listener.
		startInitialState();
	}

	/**
	 * Launches the visible menu item that has the given launch tag, once the drawer list has been laid out.
	 *
	 * @param tag The menu item to launch.
	 */
	public void launchBeforeFirstDraw(LaunchTag tag) {

		// Get the item index.
		int actualPositionToClickOn = -1;
		// Counts only visible items, so the index matches adapter positions. Example: with Groups
		// and Coach messaging hidden, WEIGHT_GRAPH is position 1, not 3. If several visible items
		// share a tag, the last one wins.
		int position = 0;
		for (NavDrawerItem drawerItem : drawerItems) {
			if (drawerItem.shouldShow()) {
				if (tag.equals(drawerItem.getLaunchTag())) {
					actualPositionToClickOn = position;
				}
				position++;
			}
		}

		// A tag whose item is hidden or absent does nothing.
		if (actualPositionToClickOn >= 0) {

			final int finalPositionToCLickOn = actualPositionToClickOn;

			// Perform the click after the layout of the ListView is done.
			ViewUtils.setOnLayoutDoneListener(drawerList, new ViewUtils.OnLayoutDoneListener() {
				@Override
				public void onLayoutDone(View view) {
					// At first layout the list starts at position 0, so child index equals adapter
					// position. An item beyond the laid-out children gives null here, so its view
					// is then built through the adapter.
					View selectedItemView = drawerList.getChildAt(finalPositionToCLickOn);	// The currently selected view.
					if (selectedItemView == null) {
						selectedItemView = adapter.getView(finalPositionToCLickOn, null, drawerList);
					}
					long id = adapter.getItemId(finalPositionToCLickOn);

					drawerList.performItemClick(selectedItemView, finalPositionToCLickOn, id);
				}
			});
		}

	}

	/**
	 * When the application starts, establish the necessary fragment and drawer state.
	 */
	private void startInitialState() {
		// An empty list leaves lastHighlightedItemPosition at its default of 0 and shows no
		// initial fragment.
		if (drawerItems.size() == 0) {
			return;
		}
        // Find the initial choice (the last item if none is marked).

        lastHighlightedItemPosition = -1;
        // Stops at the first item marked as initial. If none is marked, it ends on the last index,
        // e.g. 9 for 10 items. This is a drawerItems index, and it equals the list position only
        // if no earlier item is hidden.
        for (NavDrawerItem drawerItem : drawerItems) {
            ++lastHighlightedItemPosition;
            if (drawerItem.isInitialChoice()) {
                break;
            }
        }

        this.initialChoicePosition = lastHighlightedItemPosition;
        this.initialChoice = drawerItems.get(initialChoicePosition);
        // initialize() shows the fragment only when the back stack is empty, so a restored stack
        // is kept.
        initialChoice.initialize(activity, contentResId);
        drawerList.setItemChecked(initialChoicePosition, true);
        if (listener != null) {
            listener.onNavDrawerItemSelected(initialChoice);
        }

	}

	/**
	 * The drawer part that must be called when {@link Activity#onPostCreate} is called in the hosting Activity.
	 */
	public void onPostCreate() {
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	/**
	 * The drawer part that must be called when {@link Activity#onOptionsItemSelected} is called in the hosting Activity.
	 * Just pretty much calls {@link ActionBarDrawerToggle#onOptionsItemSelected} with the MenuItem when the item is selected.
	 * If the item is not handled then false is returned.
	 * Otherwise true is returned.
	 *
	 * @param item The options menu item selected.
	 * @return True if the item was handled, false if not.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item);
	}

	/**
	 * Provide the new activity instance.
	 *
	 * @param activity The current activity instance.
	 */
	public void setActivity(BaseFragmentActivity activity) {
		// Only code that reads the field sees the new instance, such as
		// modifyHighlightAfterBackStackChange.
		this.activity = activity;
	}

	/**
	 * Is the currently selected item (from the drawer) the Nav Drawer's initial one?
	 *
	 * @return True if the currently selected item is initial one, false otherwise.
	 */
	public boolean isCurrentItemInitialChoice() {
		if (lastHighlightedItemPosition < 0) {
			return false;
		}
        // lastHighlightedItemPosition is an adapter position, so it is resolved through the
        // adapter, not drawerItems.
        final NavDrawerItem selectedItem = adapter.getItem(lastHighlightedItemPosition);
		return selectedItem.isInitialChoice();
    }

	/**
	 * Takes care of modifying the non-Fragment selections after a back stack change that occurred in the Activity.
	 * It may occur that a Fragment has been added to or removed from the back stack as a result of an operation on
	 * a non-Fragment item on the drawer.  Since in those cases the selection isn't a Fragment (therefore
	 * it isn't saved when the back stack is changed), we want to move it back to where it was before, i.e.
	 * the last selected Fragment.
	 */
	private void modifyHighlightAfterBackStackChange() {
		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		int backStackSize = fragmentManager.getBackStackEntryCount();
		// An entry on the stack means a Fragment item was chosen earlier. Its saved position is
		// rechecked, undoing any check left on an intent item.
		if (backStackSize > 0) {
			// The back stack is not empty => we know that we had some item selected before the change operation was done,
			// so we return to it.
			drawerList.setItemChecked(lastHighlightedItemPosition, true);
		}
		else {
			// The stack is now empty => we return to the initial choice.
			drawerList.setItemChecked(initialChoicePosition, true);
			// An empty stack means the initial screen is visible again, so the listener gets the
			// initial item, the same as at startup.
			if (listener != null) {
				listener.onNavDrawerItemSelected(initialChoice);
			}
		}
	}

    /**
    * Re-applies the visibility constraints of the drawer items to the list.
    */
    public void updateItems()
    {
        // Re-filters the full list, so constraints whose result has changed take effect. Positions
        // of later items can shift.
        NavDrawerItem highlightedItem = (lastHighlightedItemPosition >= 0 && lastHighlightedItemPosition < adapter.getCount())
                ? adapter.getItem(lastHighlightedItemPosition) : null;
        adapter.setNavDrawerItems(drawerItems);
        if (highlightedItem != null) {
            lastHighlightedItemPosition = adapter.getPosition(highlightedItem);
        }
    }


	/**
	 * The functionality that must be implemented by any class interested in NavDrawerItem selection updates.
	 */
	public interface OnNavDrawerItemSelectedListener {
		/**
		 * Called when a NavDrawerItem is selected.
		 *
		 * @param item The item that was selected, already initialized.
		 */
		public void onNavDrawerItemSelected(NavDrawerItem item);
	}

	public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

		public NavDrawerAdapter(Context context, int resource, List<? extends NavDrawerItem> objects) {
			// The adapter keeps its own list, filled only through setNavDrawerItems.
			super(context, resource);
			setNavDrawerItems(objects);
		}

		public void setNavDrawerItems(List<? extends NavDrawerItem> objects) {
			// Clearing first makes repeated calls replace the contents instead of appending
			// duplicates.
			clear();
			for (NavDrawerItem drawerItem : objects) {
				if (drawerItem.shouldShow()) {
					add(drawerItem);
				}
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NavDrawerItem item = getItem(position);
			// Each call inflates a fresh view; convertView is never reused. The item's name field
			// now points at this view.
			View result = item.getView(inflater);
        	if (result == null) {
                Crashlytics.log(String.format("View for nav drawer item %s was null.", item.getClass().toString()));
            } else {
				// Must follow item.getView, because highlight() styles the view that getView just
				// stored.
				item.highlight(drawerList.isItemChecked(position));
			}
			return result;
		}
	}
}
