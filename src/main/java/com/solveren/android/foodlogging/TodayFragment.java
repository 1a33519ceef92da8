/*
 * Shows one day's food log as a list with one row per time slot, and lets the user finish that
 * day. The date and optional forwarding source come from the starting arguments in onViewCreated,
 * and every later method reads them. onResume reloads the FoodDay, redraws the list and wires the
 * stacked button in meal-list mode. Pressing that button calls maybeSwitchToSkipMeals. That either
 * narrows the list to unfinished main meals and asks for confirmation, or finishes the day at
 * once. Finishing records the day in FinishDayTable, reloads all slots and swaps the button for a
 * checkmark.
 */
package com.solveren.android.foodlogging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.android.foodlogging.breakdown.BreakdownActivity;
import com.solveren.android.foodlogging.fooddatabase.FoodAssociationsTable;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.sessions.FoodLoggingSessionManager;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.android.utils.DateFormatUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.DatabaseLoadingAdapter;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.path.model.FinishDayTable;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TodayFragment extends ListFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Serializable FoodLoggingSource argument; when present, tapping a row opens LogFoodFragment
	 * with this source and closes the host.
	 */
	public static final String EXTRA_FOOD_LOGGING_SOURCE = "EXTRA_FOOD_LOGGING_SOURCE";
	/**
	 * Presence alone matters: if the key is in the starting arguments, the finish-day button is
	 * hidden and no checkmark is shown.
	 */
	public static final String EXTRA_HIDE_FINISH_DAY = "EXTRA_HIDE_FINISH_DAY";
	
	private Calendar date;
	/**
	 * Slots backing the current list rows, so a row position indexes this array; it holds every
	 * TimeSlot in meal-list mode and only the unfinished main meals in skip-meals mode.
	 */
	private TimeSlot[] timeSlots;
	private TextView dateDayTextView;
	private TextView dateTextView;
	private View colorBreakdownIcon;
	private TextView totalCaloriesTextView;
	private View finishDayConfirmMessage;
	private StackedButton stackedButton;
	
	private FoodLoggingSource forwardingFoodLoggingSource;
	
	private FoodEntriesTable foodEntriesTable;
	private FinishDayTable finishDayTable;
	
	/**
	 * Reloaded by refreshFoodDay; switchToMealList and onItemClick read it, so it must be loaded
	 * in onViewCreated before onResume runs.
	 */
	private FoodDay foodDay;
	private TodayAdapter todayAdapter;
	
	private FragmentContext context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.today_screen, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.context = new FragmentContext(this);
		Bundle extras = context.getStartingArguments();
		if (extras.containsKey(EXTRA_FOOD_LOGGING_SOURCE)) {
			forwardingFoodLoggingSource = (FoodLoggingSource) extras.getSerializable(EXTRA_FOOD_LOGGING_SOURCE);
		}
		
		// The date defaults to the start of the current day when the extras carry none.
		date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), extras, null);
		
		foodEntriesTable = new FoodEntriesTable(context);
		finishDayTable = new FinishDayTable(context);
		
		ListView foodListView = getListView();
		foodListView.setCacheColorHint(0);
		foodListView.setOnItemClickListener(this);
		// Claims the gesture for the list so an enclosing scrolling parent does not steal vertical
		// swipes; returning false still lets the list scroll and handle clicks.
		foodListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		dateDayTextView = (TextView) view.findViewById(R.id.today_date_day);
		dateTextView = (TextView) view.findViewById(R.id.today_date);
		totalCaloriesTextView = (TextView) view.findViewById(R.id.today_total_calories);
		finishDayConfirmMessage = view.findViewById(R.id.today_finish_day_confirm_message);
		stackedButton = (StackedButton) view.findViewById(R.id.today_screen_stacked_button);
		
		foodDay = foodEntriesTable.getFoodDay(date);
		colorBreakdownIcon = view.findViewById(R.id.food_color_breakdown_analysis);
		setBreakdownOnClickListener(colorBreakdownIcon);
		if (!foodDay.isEmpty()) {
			colorBreakdownIcon.setVisibility(View.VISIBLE);
		}
		
		setHasOptionsMenu(true);
		
		// A tap on the fragment's root view closes the host.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the header and finish-day button before redrawing, so returning from another
		// screen leaves skip-meals mode.
		switchToMealList();
		refreshFoodDay();
		refreshUi(null);
		// The database request is asynchronous; the index patch runs in the callback whenever the
		// master foods database becomes available, separate from the list refresh.
		MasterFoodsDatabaseDefinition.getInstance().getManager(context.getApplicationContext()).requestDatabase(
				new DatabaseLoadingAdapter<MasterFoodsDatabaseDefinition>(){
					@Override
					public void onDatabaseAvailable(
							PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
						SqliteAbstraction.SearchDatabase sqliteAbstraction = SqliteAbstraction.onAndroid(database.getDatabase());
						FoodAssociationsTable foodAssociationsTable = new FoodAssociationsTable(sqliteAbstraction);
						foodAssociationsTable.maybeApplyMissingIndexPatchFix();
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Uses the slot array currently backing the adapter, so a tap in skip-meals mode resolves
		// to the right unfinished meal rather than TimeSlot.values()[position].
		TimeSlot timeSlot = timeSlots[position];
		
		boolean redirected = false;
		
		if (forwardingFoodLoggingSource != null) {
			// Forwarding mode always opens the log-food card, whether or not the meal was logged.
			intent = SimpleModalCardActivity.getIntentToStartActivity(context, LogFoodFragment.class);
		} else {
			Class<? extends Activity> destinationActivity;
			if (foodDay.hasMealBeenLogged(timeSlot)) {
				destinationActivity = MealOverviewActivity.class;
			} else {
				destinationActivity = AddItemsToMealActivity.class;
				// Only a slot with nothing logged starts a food-logging session below.
				redirected = true;
			}
			
			intent = new Intent(context, destinationActivity);
			// The original starting arguments are passed on, so flags such as
			// EXTRA_HIDE_FINISH_DAY reach the next screen.
			intent.putExtras(context.getStartingArguments());
		}
		intent = ActivityDataUtils.getActivityStarter(context, intent)
			.withCurrentDate(date)
			.withTimeSlot(timeSlot)
			.getIntent();
		intent.putExtra("HAS_MEAL_BEEN_LOGGED_EXTRA", foodDay.hasMealBeenLogged(timeSlot));
		
		if (forwardingFoodLoggingSource != null) {
			intent.putExtra(LogFoodFragment.Extras.SOURCE.name(), forwardingFoodLoggingSource);
			// The host is finished before startActivity, so the card replaces this screen instead
			// of stacking over it.
			context.finish();
		}
		if (redirected) {
			FoodLoggingSessionManager.getInstance().setStartFoodLoggingSession(intent);
		}
		context.startActivity(intent);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// The string resource id also serves as the menu item id, which onOptionsItemSelected
    	// compares against.
    	menu.add(0, R.string.today_settings, 0, R.string.today_settings);
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
		int resId = item.getItemId();
		if(resId == R.string.today_settings) {
			Intent intent = BasePreferenceFragment.getIntent(context, R.string.preference_filename_food, R.string.preferences_title_food_logging);
			context.startActivity(intent);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
    }
	
	/**
	 * Reloads the day's entries and syncs the finish-day controls: the stacked button stays
	 * visible while the day is open, and the checkmark replaces it once the day is finished.
	 */
	public void refreshFoodDay() {
		foodDay = foodEntriesTable.getFoodDay(date);
		if (!context.getStartingArguments().containsKey(EXTRA_HIDE_FINISH_DAY)) {
			if (!new FinishDayTable(context).isDayFinished(date)) {
				stackedButton.setVisibility(View.VISIBLE);
			} else {
				addCheckmark(false);
			}
		}
	}

	/**
	 * Redraws header text and list rows; a non-null slot is selected and checked by its ordinal.
	 * That works because loadAllMeals lays rows out in TimeSlot.values() order, so ordinal 2 is
	 * row 2.
	 */
	public void refreshUi(TimeSlot selectedTimeSlot) {
		// The call may come after the fragment's views are torn down, so it bails out instead of
		// touching them.
		if (context.isDestroyed()) return;
		dateDayTextView.setText(DateFormatUtils.getWeekDay(context, date, true));
		dateTextView.setText(DateFormatUtils.formatDate(context, date, true));
		String caloriesText = context.getString(R.string.today_number_of_cal, foodDay.getTotalCalories());
		totalCaloriesTextView.setText(String.valueOf(caloriesText));
		
		// loadAllMeals reloads foodDay again, so the calorie total above is from the load made
		// just before this call.
		loadAllMeals();
		
		if (selectedTimeSlot != null) {
			getListView().setSelection(selectedTimeSlot.ordinal());
			getListView().setItemChecked(selectedTimeSlot.ordinal(), true);
		}
		if (!foodDay.isEmpty()) {
			colorBreakdownIcon.setVisibility(View.VISIBLE);
		}
	}
	
	private void setBreakdownOnClickListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ActivityDataUtils.getActivityStarter(context, BreakdownActivity.class)
														.withCurrentDate(getCurrentDate())
														.getIntent();
				context.startActivity(intent);
			}
		});
	}
	
	public Calendar getCurrentDate() {
		return date;
	}
	
	/**
	 * Resets the list to every time slot, creating the adapter once and updating it afterwards, so
	 * the list keeps its adapter instance.
	 */
	private void loadAllMeals() {
		refreshFoodDay();
		timeSlots = TimeSlot.values();
		boolean isDayFinished = new FinishDayTable(context).isDayFinished(date);
		
		if (todayAdapter == null) {
			// The adapter receives the finished flag so it can draw rows differently for a
			// finished day.
			todayAdapter = new TodayAdapter(context, R.layout.today_one_meal_layout, foodDay.getListOfFoodEntriesPerTimeSlot(), timeSlots, isDayFinished);

			setListAdapter(todayAdapter);
		} else {
			ArrayList<List<FoodEntry>> listOfFoodEntries = foodDay.getListOfFoodEntriesPerTimeSlot();
			todayAdapter.setIsDayFinished(isDayFinished);
			todayAdapter.updateData(listOfFoodEntries, timeSlots);
		}
	}
	
	/**
	 * Records a skipped-meal marker for each unfinished main meal so the day can be finished with
	 * those meals accounted for.
	 */
	private void skipUnfinishedMainMeals() {
		ArrayList<TimeSlot> unfinishedMealTimeSlots = foodDay.getListOfUnfinishedMainMealTimeSlots();
		for (TimeSlot timeSlot : unfinishedMealTimeSlots) {
			FoodLoggingController controller = FoodLoggingUtils.createFoodLoggingController(context, date, timeSlot);
			controller.logSkippedMealMarker();
		}
	}
	
	/**
	 * For example, with two unfinished main meals the list shrinks to those two rows and the
	 * confirm prompt appears. With none, the day is finished immediately without asking.
	 */
	private void maybeSwitchToSkipMeals() {
		ArrayList<TimeSlot> unfinishedMealTimeSlots = foodDay.getListOfUnfinishedMainMealTimeSlots();
		// Replacing timeSlots here keeps onItemClick positions aligned with the narrowed adapter
		// data below.
		timeSlots = unfinishedMealTimeSlots.toArray(new TimeSlot[unfinishedMealTimeSlots.size()]);
		if (timeSlots.length > 0) {
			switchToSkipMeals();
			
			ArrayList<List<FoodEntry>> unfinishedMainMealFoodEntries = foodDay.getListOfFoodEntriesPerUnfinishedMainMealTimeSlot();
			todayAdapter.updateData(unfinishedMainMealFoodEntries, timeSlots);
		} else {
			finishDay(date);
		}
	}
	
	/**
	 * Leaves skip-meals mode: restores the header and button wiring, then shows all slots again.
	 */
	private void switchToFinishDayButton() {
    	switchToMealList();
    	loadAllMeals();
	}
	
	/**
	 * The animated flag does not change what this does; the checkmark view is looked up in the
	 * host activity, not in this fragment's view.
	 */
	private void addCheckmark(boolean animated) {
		stackedButton.setVisibility(View.GONE);
		View todayCheckMarkImage = getActivity().findViewById(R.id.today_check_mark);
		todayCheckMarkImage.setVisibility(View.VISIBLE);
		todayCheckMarkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.finish();
			}
		});
	}	
	
    /**
     * switchToFinishDayButton reloads the list, and refreshFoodDay inside it already sees the day
     * as finished and adds the checkmark; the call after it repeats that step.
     */
    private void finishDay(Calendar date) {
    	finishDayTable.finishDay(date);
    	switchToFinishDayButton();
    	addCheckmark(true);
	}
	
    /**
     * Meal-list mode: header visible and the positive button labelled as finish-day. Each call
     * rebuilds the click listener, overwriting the skip-meals confirm handler.
     */
    private void switchToMealList() {
    	finishDayConfirmMessage.setVisibility(View.GONE);
    	totalCaloriesTextView.setVisibility(View.VISIBLE);
    	dateTextView.setVisibility(View.VISIBLE);
    	dateDayTextView.setVisibility(View.VISIBLE);
    	
    	if (!foodDay.isEmpty()) {
    		colorBreakdownIcon.setVisibility(View.VISIBLE);
    	}
    	
    	if (context.getStartingArguments().containsKey(EXTRA_HIDE_FINISH_DAY)) {
    		stackedButton.setVisibility(View.GONE);
    	} else {
			stackedButton.getPositiveButton().setText(R.string.finish_day_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					maybeSwitchToSkipMeals();
				}
			}).and().hideNegativeButton();
    	}
	}
	
    /**
     * Confirm mode: hides the date, total and breakdown icon behind the confirmation message. Yes
     * marks unfinished meals as skipped and finishes the day; No returns to the full list without
     * writing anything.
     */
    private void switchToSkipMeals() {
		finishDayConfirmMessage.setVisibility(View.VISIBLE);
    	totalCaloriesTextView.setVisibility(View.GONE);
    	dateTextView.setVisibility(View.GONE);
    	dateDayTextView.setVisibility(View.GONE);
    	colorBreakdownIcon.setVisibility(View.GONE);
		
		stackedButton.getPositiveButton().setText(R.string.finish_day_confirm_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is hidden before finishDay because finishDay's path back to the meal
				// list redraws the header.
				finishDayConfirmMessage.setVisibility(View.GONE);
				skipUnfinishedMainMeals();
				finishDay(date);
			}
		}).and().getNegativeButton().setText(R.string.finish_day_confirm_no).setVisibility(true).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToFinishDayButton();
			}
		});
	}
}
