/*
 * Shows the saved meals in an expandable list, or an empty-state view when there are none.
 * onViewCreated finds the views and builds the SavedMealsController from the starting arguments
 * and a time slot. It also registers a one-shot layout listener that places the expand indicator
 * once the list has a width. Every onResume requests the master foods database behind a waiting
 * dialog. When the database is available, a fresh adapter is set, either the list or the empty
 * state is shown, and a footer is toggled depending on whether a food database download is
 * required.
 */
package com.solveren.android.foodlogging.savedmeals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.solveren.android.common.DensityUtils;
import com.solveren.android.foodlogging.DownloadableFoodDatabaseController;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.resources.R;

public class SavedMealsFragment extends BaseFragment implements ExpandableListView.OnGroupExpandListener {
	
	private FragmentContext context;
	private ExpandableListView listView;
	private View emptyStateView;
	private SavedMealsController controller;
	private boolean hasSetIndicatorBounds = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.saved_meals_screen, container, false);
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = new FragmentContext(this);
		listView = (ExpandableListView) view.findViewById(R.id.saved_meal_list);
		listView.setOnGroupExpandListener(this);
		emptyStateView = view.findViewById(R.id.saved_meal_empty_state);
		
		final View contentView = view;
		// The list width is 0 until the first layout pass, so the indicator bounds are computed
		// from the global layout callback rather than directly here.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				maybeUpdateIndicatorBounds();

				// removeOnGlobalLayoutListener exists only from API 16, so older versions use the
				// deprecated removeGlobalOnLayoutListener; removing the listener stops later
				// layouts from calling it.
				if (AndroidVersionUtils.isVersionJellyBeanOrHigher()) {
					contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		Bundle arguments = context.getStartingArguments();
		TimeSlot defaultTimeSlot = TimeSlotUtils.computeTimeSlotForCurrentTime(context);
		// The slot computed from the current time is passed to getTimeSlot as the default,
		// alongside the starting arguments, and the chosen slot goes into the food logging
		// controller that SavedMealsController wraps.
		TimeSlot timeSlot = ActivityDataUtils.getTimeSlot(defaultTimeSlot, arguments, null);
		controller = new SavedMealsController(context, FoodLoggingUtils.createFoodLoggingController(context, arguments, timeSlot));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// This runs on every resume, so each return to the screen builds a new adapter and
		// re-evaluates the empty state and the footer against the current data.
		FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(context, new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {
			@Override
			public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
				initWithMasterFoodsDatabase(database);
			}
		});
	}

	/** Initializes the {@link #listView} with saved meal list items from {@link #controller}. */
	private void initWithMasterFoodsDatabase(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
		SavedMealsAdapter adapter = new SavedMealsAdapter(context, controller, database);
		
		listView.setAdapter(adapter);
		
		// If there are saved meals: Show the list and, if needed, the "More Items" footer
		// Else: Show the empty state and hide the list
		int numberOfSavedMeals = adapter.getGroupCount();
		if (numberOfSavedMeals > 0) {
			emptyStateView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			// The footer is only updated when there are meals; in the empty case an existing
			// footer is left attached while the whole list is hidden.
			boolean downloadRequired = new DownloadableFoodDatabaseController(context).isDownloadRequired(database);
			boolean shouldShowFooter = downloadRequired;
			showMoreItemsFooterIfNeeded(shouldShowFooter);
			
		} else {
			listView.setVisibility(View.GONE);
			emptyStateView.setVisibility(View.VISIBLE);
		}
	}
	
	/** Adds or removes the "More Item" footer, depending on {@code shouldShowFooter}. */
	private void showMoreItemsFooterIfNeeded(boolean shouldShowFooter) {
		int footerViewCount = listView.getFooterViewsCount();
		
		// Checking the footer count makes repeated calls idempotent: with no footer and true, one
		// is added; with one footer and true, nothing changes; with false, the existing one is
		// removed.
		if (!shouldShowFooter && footerViewCount > 0) {
			View footerView = listView.findViewById(R.id.saved_meals_more_items_footer);
			listView.removeFooterView(footerView);
			
		} else if (shouldShowFooter && footerViewCount <= 0) {
			View footerView = ViewGroup.inflate(context, R.layout.saved_meals_more_items_footer, null);
			listView.addFooterView(footerView);
		}
	}
	
	// Implementation of OnGroupExpandListener

	@Override
	public void onGroupExpand(int groupPosition) {
		// Only allow one group to be expanded at a time: collapse all other groups.
		for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
			// For example, expanding group 2 of 4 collapses groups 0, 1 and 3.
			if (i != groupPosition) {
				listView.collapseGroup(i);
			}
		}
	}
	
	/** Called on the first global layout of the view. */
	public void maybeUpdateIndicatorBounds() {
		// This check makes sure this only runs once 
		if (!hasSetIndicatorBounds) {
			// Place the expand/collapse indicator at the right edge of the list.
			int left = listView.getWidth() - (int)DensityUtils.dipToPx(70);
			// With a 1080 px wide list and dipToPx(70) returning 210, left is 870 and right is
			// 1080, which gives a 210 px indicator column at the right edge.
			int right = listView.getWidth();
			// setIndicatorBoundsRelative exists from API 18 and follows the layout direction,
			// while setIndicatorBounds takes absolute left and right positions.
			if (AndroidVersionUtils.isVersionJellyBeanMr2OrHigher()) {
				listView.setIndicatorBoundsRelative(left, right);
			} else {
				listView.setIndicatorBounds(left, right);
			}
			hasSetIndicatorBounds = true;
		}
	}
}
