/*
 * Backs an expandable list of saved meals taken from the controller at construction. getItems
 * decorates each meal's food entries on first use and caches them per meal. Group and child
 * counts, calorie totals and child rows all read that cache. The child after a meal's items is a
 * row that asks the controller to log the meal. The delete button on each group routes to onClick,
 * which removes the meal from the local list, the cache and, through the controller, storage, then
 * refreshes the list.
 */
package com.solveren.android.foodlogging.savedmeals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.models.DisplayableFoodEntryFactory;
import com.solveren.android.foodlogging.uiutils.LoggedFoodItemAdapterRowUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.calorific.savedmeals.SavedMealData;
import com.lorbebex.resources.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One group per saved meal, with its name, calories and a delete button. Expanded, a meal shows
 * its items and, last, a row that logs the whole meal.
 */
public class SavedMealsAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private final FragmentContext context;
	private final SavedMealsController controller;
	private final PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase;
	private final LayoutInflater inflater;
	private final List<SavedMealData> savedMeals;
	/**
	 * Items of each meal, decorated the first time the meal is shown.
	 */
	private final Map<SavedMealData, List<DisplayableFoodEntry>> decoratedItems = new HashMap<SavedMealData, List<DisplayableFoodEntry>>();

	public SavedMealsAdapter(FragmentContext context, SavedMealsController controller,
			PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase) {
		this.context = context;
		this.controller = controller;
		this.masterFoodsDatabase = masterFoodsDatabase;
		this.inflater = LayoutInflater.from(context);
		// getSavedMeals returns a new list, so onClick can remove from it without touching the
		// table's own map. Meals saved after construction do not appear here.
		this.savedMeals = controller.getSavedMeals();
	}

	/**
	 * Keys the cache by the meal object, so a meal is decorated once however often its count,
	 * total or rows are asked for. A removed meal must also leave the cache, as onClick does.
	 */
	private List<DisplayableFoodEntry> getItems(int groupPosition) {
		SavedMealData savedMeal = getGroup(groupPosition);
		List<DisplayableFoodEntry> items = decoratedItems.get(savedMeal);
		if (items == null) {
			items = DisplayableFoodEntryFactory.decorateFoodEntries(context, masterFoodsDatabase, savedMeal.getFoodList());
			decoratedItems.put(savedMeal, items);
		}
		return items;
	}

	@Override
	public int getGroupCount() {
		return savedMeals.size();
	}

	@Override
	public SavedMealData getGroup(int groupPosition) {
		return savedMeals.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids come from each meal's stored id, but hasStableIds reports false, so the list
		// does not rely on them across changes.
		return getGroup(groupPosition).getId();
	}

	/**
	 * The meal's items plus the row that logs the meal.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return getItems(groupPosition).size() + 1;
	}

	/**
	 * Null for the logging row.
	 */
	@Override
	public DisplayableFoodEntry getChild(int groupPosition, int childPosition) {
		List<DisplayableFoodEntry> items = getItems(groupPosition);
		// Any position at or past the item count yields null. With 3 items, positions 0 to 2 are
		// foods and position 3 is the logging row.
		return childPosition < items.size() ? items.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions, which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.meal_overview_list_item, null);
		}
		// Recomputed on every bind as the sum of the decorated items' calories. A meal with no
		// items shows 0.
		int calories = 0;
		for (DisplayableFoodEntry item : getItems(groupPosition)) {
			calories += item.getCalories();
		}
		((TextView) view.findViewById(R.id.food_logging_logged_item_title)).setText(getGroup(groupPosition).getMealName());
		((TextView) view.findViewById(R.id.food_logging_logged_item_calories)).setText(context.getString(R.string.food_logging_cal, calories));
		((TextView) view.findViewById(R.id.food_logging_logged_item_servings)).setText(null);
		ViewUtils.setVisibilityIfChanged(view.findViewById(R.id.food_logging_custom_food_details_button), false);

		View deleteButton = view.findViewById(R.id.food_item_delete);
		// The tag is set on every bind because recycled views still carry the previous position.
		deleteButton.setTag(Integer.valueOf(groupPosition));
		deleteButton.setOnClickListener(this);
		// The button would take the row's clicks, which expand the group, so it must not take focus.
		deleteButton.setFocusable(false);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DisplayableFoodEntry item = getChild(groupPosition, childPosition);
		if (item != null) {
			// Food rows are rendered anew and ignore convertView, so a recycled logging row is
			// never shown as a food.
			return LoggedFoodItemAdapterRowUtils.renderFoodEntry(context, item, R.layout.share_meal_with_group_item, false);
		}

		final SavedMealData savedMeal = getGroup(groupPosition);
		// The logging row is also inflated fresh on each call rather than reused.
		TextView logMealRow = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		logMealRow.setText(R.string.noom_search_tasks_add_button);
		logMealRow.setTextColor(context.getResources().getColor(R.color.primary_color));
		// The listener captures the meal, not its position, so a later deletion cannot make it log
		// a different meal.
		logMealRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.logSavedMeal(savedMeal);
			}
		});
		return logMealRow;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The logging row handles its own clicks, so no child needs to be selectable.
		return false;
	}

	/**
	 * Delete button of a group: the meal is removed at once.
	 */
	@Override
	public void onClick(View view) {
		// This is the position stored at the last bind.
		int groupPosition = (Integer) view.getTag();
		// Removing from the list and the cache before notifyDataSetChanged ensures the rebind no
		// longer sees the meal, and it gives every group a tag for its new position.
		SavedMealData savedMeal = savedMeals.remove(groupPosition);
		decoratedItems.remove(savedMeal);
		controller.deleteSavedMeal(savedMeal);
		notifyDataSetChanged();
	}
}
