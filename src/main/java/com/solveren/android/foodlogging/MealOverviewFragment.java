/*
 * Shows the foods logged for one meal time slot on one day as a list with a calorie total, and
 * routes taps to editing, deleting, adding more or finishing the meal. onViewCreated resolves the
 * date and slot from the arguments and builds a FoodLoggingController, whose logging session is
 * opened in onStart and closed in onStop. Each onResume waits for the master foods database,
 * stores it, and then calls refreshUi, which reloads entries, rebuilds the adapter, recomputes
 * calories and toggles the empty state. Item clicks can only arrive after refreshUi has created
 * the adapter, so getFoodLoggingSource can rely on masterFoodsDatabase being set.
 */
package com.solveren.android.foodlogging;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.feedback.MealFeedbackActivity;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.FoodTable;
import com.solveren.android.foodlogging.fooddatabase.FoodTableFactory;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.android.foodlogging.models.DisplayableFoodEntryFactory;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.foodlogging.Food;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.utils.ActivityLauncher;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Screen for showing all of the food currently logged for a particular meal. The user can modify
 * each food by clicking on it.
 */
public class MealOverviewFragment extends ListFragment
    implements
        View.OnClickListener,
        MealOverviewAdapter.OnCustomDetailsInfoClickedListener,
        MealOverviewAdapter.OnLoggedFoodItemClickedListener {

  public static final String HAS_MEAL_BEEN_LOGGED_EXTRA = "HAS_MEAL_BEEN_LOGGED_EXTRA";

  private FragmentContext context;
  private TextView totalCaloriesView;

  private MealOverviewAdapter adapter;
  /**
   * Null until the first refreshUi; refreshUi reads it for the empty-state check right after
   * reloading it.
   */
  private List<FoodEntry> foodEntriesForTimeSlot;

  private View emptyStateView;

  private TimeSlot timeSlot;
  private Calendar date;
  private FoodLoggingController foodLoggingController;
  /**
   * Set in getFoodEntriesAndUpdateAdapter and only displayed by updateTotalCalories, so the reload
   * must run first.
   */
  private int totalCalories;

  /**
   * Assigned only in the onResume callback, and only while the fragment is not destroyed.
   */
  private PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.meal_overview_screen, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    context = new FragmentContext(this);
    // Start of today and the slot for the current time are passed as fallbacks for when the
    // arguments don't supply a date or slot.
    date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), getArguments(),
        null);
    timeSlot = ActivityDataUtils.getTimeSlot(TimeSlotUtils.computeTimeSlotForCurrentTime(context), getArguments(),
        null);

    ListView listView = getListView();
    // A cache color hint of 0 is transparent, so the list background stays visible while
    // scrolling.
    listView.setCacheColorHint(0);
    totalCaloriesView = (TextView) view.findViewById(R.id.meal_overview_total_calories);
    emptyStateView = view.findViewById(R.id.meal_overview_empty_state);
    TextView emptyStateTextView = (TextView) view.findViewById(R.id.meal_overview_empty_state_text);
    emptyStateTextView.setText(
        context.getString(
            R.string.meal_overview_empty_state,
            TimeSlotUtils.getSlotLongNameLowerCase(timeSlot, context)));

    // Created after timeSlot is resolved because the controller is bound to that slot.
    foodLoggingController = FoodLoggingUtils.createFoodLoggingController(context, getArguments(),
        timeSlot);

    // Hook up the add more button
    view.findViewById(R.id.meal_overview_add_more).setOnClickListener(this);

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu can be built before onViewCreated sets context, so without this check the calls
    // below would fail on null.
    if (context != null) {
      if (!context.isDestroyed()) {
        // Clearing first keeps items from piling up each time refreshUi invalidates the menu and
        // it is inflated again.
        menu.clear();
        inflater.inflate(R.menu.meal_overview, menu);

        MenuItem saveMenuItem = menu.findItem(R.id.meal_overview_save);
        // Clicks on an action view go to its own listener, not to onOptionsItemSelected, so
        // onClick matches this view by the id meal_overview_save.
        View saveMenuItemView = MenuItemCompat.getActionView(saveMenuItem);

        // We need to do this to get it to show an onClickHandler
        saveMenuItemView.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Refresh UI.
    FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(
        context,
        new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {
          @Override
          public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
            // The database can arrive after the fragment is torn down; refreshing views then would
            // touch a dead UI.
            if (!context.isDestroyed()) {
              masterFoodsDatabase = database;
              refreshUi();
            }
          }
        });
  }

  /**
   * The order matters: entries and totalCalories must be reloaded before the menu, calorie text
   * and empty state that read them.
   */
  private void refreshUi() {
    getFoodEntriesAndUpdateAdapter();
    context.invalidateOptionsMenu();
    updateTotalCalories();
    toggleEmptyState(foodEntriesForTimeSlot.isEmpty());
  }

  private void updateTotalCalories() {
    totalCaloriesView.setText(getString(R.string.food_logging_cal, totalCalories));
  }

  private void getFoodEntriesAndUpdateAdapter() {
    foodEntriesForTimeSlot = foodLoggingController.getCurrentlyLoggedMeal();


    List<DisplayableFoodEntry> decoratedFoodEntries =
        DisplayableFoodEntryFactory.decorateFoodEntries(context, masterFoodsDatabase,
            foodEntriesForTimeSlot);

    // The list shows entries in the reverse of the order getCurrentlyLoggedMeal returns them.
    Collections.reverse(decoratedFoodEntries);
    ListView listView = getListView();

    // A new adapter is built on every refresh; this fragment is passed twice, as both the
    // custom-details listener and the item-click listener.
    adapter = new MealOverviewAdapter(context, R.layout.meal_overview_list_item,
        decoratedFoodEntries, this, this);
    setListAdapter(adapter);

    // Set the onclick behaviour.
    listView.setOnItemClickListener(adapter);
    // Calories are summed from the raw entries, not the decorated ones shown in the list.
    totalCalories = FoodDay.getCaloriesForEntries(foodEntriesForTimeSlot);

    // Ask the hosting activity to refresh its UI.
    context.requestActivityRefreshUi();
  }

  /**
   * Goes straight back to the coach when feedback is suppressed or the meal is empty. Otherwise it
   * opens the feedback screen with the arguments this screen was started with.
   */
  public void completeMealLogging(boolean supressFeedback) {
    // Asks the controller again instead of reusing foodEntriesForTimeSlot, so a deletion that has
    // not yet been refreshed is still counted.
    if (supressFeedback || foodLoggingController.getCurrentlyLoggedMeal().isEmpty()) {
      // Feedback suppressed or no food logged, just go back to the coach
      startActivity(HomeActivityLauncher.getIntentToLaunchCoach(context, true));
    } else {
      Intent feedbackIntent = ActivityDataUtils.getActivityStarter(
          context,
          MealFeedbackActivity.class)
          .extendFromExistingBundle(context.getStartingArguments())
          .getIntent();
      context.startActivity(feedbackIntent);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    foodLoggingController.startLogging();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Closes the session opened in onStart, then schedules a delayed sync so that changes made on
    // this screen reach the server.
    foodLoggingController.stopLogging();

    // Schedule a sync with the server.
    CalorificReplicationService.scheduleDelayedSyncToServer(context);
  }


  @Override
  public void foodItemClicked(DisplayableFoodEntry foodEntry, boolean delete) {
    final long itemToBeEditedId = foodEntry.getEntryRowId();
    final FoodEntry entry = foodLoggingController.getFoodEntryFromId(itemToBeEditedId);
    FoodLoggingSource source = getFoodLoggingSource(foodEntry, entry);

    if (!delete && source != null) {
      // Edit the food entry
      Intent intent = ActivityLauncher.withEmptyIntent(context, LogFoodFragment.Extras.values())
          .withExtras(context.getStartingArguments())
          .withExtra(LogFoodFragment.Extras.SOURCE, source)
          .withExtra(LogFoodFragment.Extras.EDIT_FOOD_ENTRY_ID, itemToBeEditedId)
          .getCurrentIntent();
      // The extras assembled by ActivityLauncher are handed to the modal card as a bundle for
      // LogFoodFragment.
      SimpleModalCardActivity.startActivity(context, LogFoodFragment.class,
          intent.getExtras());
    } else {
      // Delete the food entry, asking the user first unless a delete was requested
      Runnable deleteTask = new Runnable() {
        @Override
        public void run() {
          foodLoggingController.removeFoodEntry(itemToBeEditedId);
          // Refreshing after removal updates the list, total, menu and empty state together.
          refreshUi();
        }
      };

      if (delete) {
        deleteTask.run();
      } else {
        // deleteTask is passed to the prompt helper, so removal and refresh happen through the
        // same runnable as a direct delete.
        FoodLoggingUtils.promptUserToDeleteFoodEntry(context, itemToBeEditedId,
            foodLoggingController, deleteTask);
      }
    }
  }

  /**
   * Builds the source used to edit a logged food entry:
   * 1) A master food that still exists in the master foods database gets its master food uuid.
   * 2) A recipe gets its recipe uuid.
   * 3) A custom food without a master food uuid gets its custom food uuid.
   * Otherwise null is returned.
   */
  private FoodLoggingSource getFoodLoggingSource(DisplayableFoodEntry displaybleFoodEntry,
      FoodEntry foodEntry) {
    boolean isMasterFoodThatIsNowMissing = false;
    // Only non-recipe entries with a master uuid are looked up, because for recipes that field
    // holds the recipe uuid.
    if (foodEntry.getMasterFoodUuid() != null && !displaybleFoodEntry.representsRecipe()) {
      FoodTable foodTable =
        FoodTableFactory.createFoodTable(
            SqliteAbstraction.onAndroid(masterFoodsDatabase.getDatabase()),
            context.getApplicationContext());
      List<Food> foundFoods = foodTable.findAllByUuids(
          Collections.singletonList(foodEntry.getMasterFoodUuid()));
      // For example, an entry with master uuid "A" whose lookup finds nothing is not loggable, not
      // a recipe and not custom (its master uuid is set), so it falls through to null.
      isMasterFoodThatIsNowMissing = foundFoods.isEmpty();
    }

    boolean isRecipe = displaybleFoodEntry.representsRecipe()
        && foodEntry.getMasterFoodUuid() != null;
    // A custom food counts only when no master uuid is present, so an entry carrying both uuids is
    // treated as a master food or recipe.
    boolean isCustomFood = foodEntry.getMasterFoodUuid() == null
        && foodEntry.getCustomFoodUuid() != null;
    boolean isLoggableFood = foodEntry.getMasterFoodUuid() != null
        && !isMasterFoodThatIsNowMissing && !isRecipe;

    FoodLoggingSource source = new FoodLoggingSource();
    if (isLoggableFood) {
      source.setMasterFoodUuid(foodEntry.getMasterFoodUuid());
    } else if (isRecipe) {
      source.setRecipeUuid(foodEntry.getMasterFoodUuid());
    } else if (isCustomFood){
      source.setCustomFoodUuid(foodEntry.getCustomFoodUuid());
    } else {
      source = null;
    }
    return source;
  }

  @Override
  public void editCustomDetailsClicked(DisplayableFoodEntry foodEntry) {
    final long itemToBeEditedId = foodEntry.getEntryRowId();
    final FoodEntry entry = foodLoggingController.getFoodEntryFromId(itemToBeEditedId);

    // Unlike getFoodLoggingSource, this always builds a custom-food source from the entry's custom
    // uuid, whatever its master uuid holds.
    FoodLoggingSource source =
        new FoodLoggingSource().setCustomFoodUuid(entry.getCustomFoodUuid());

    ActivityLauncher.withActivityClass(context, LogCustomFoodActivity.class,
        LogCustomFoodActivity.Extras.values())
        .withExtras(context.getStartingArguments())
        .withExtra(LogCustomFoodActivity.Extras.SOURCE, source)
        .withExtra(LogCustomFoodActivity.Extras.EDIT_FOOD_ENTRY_ID, itemToBeEditedId)
        .launch();
  }

  public TimeSlot getTimeSlot() {
    return timeSlot;
  }

  private void toggleEmptyState(boolean showEmptyState) {
    // The list and the empty-state view are always set to opposite visibilities.
    ViewUtils.setVisibilityIfChanged(getListView(), !showEmptyState);
    ViewUtils.setVisibilityIfChanged(emptyStateView, showEmptyState);
  }

  @Override
  public void onClick(View view) {
    // One handler serves both the save action view and the add-more button, told apart by view id.
    if (view.getId() == R.id.meal_overview_save) {
      // On done menu item clicked
      completeMealLogging(false);
    } else if (view.getId() == R.id.meal_overview_add_more) {
      // On add more clicked
      AddItemsToMealActivity.returnToScreenWithTab(
          context,
          AddItemsToMealActivity.AddItemsTab.FOOD_SEARCH,
          context.getStartingArguments());
    }
  }
}
