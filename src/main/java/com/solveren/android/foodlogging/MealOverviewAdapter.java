/*
 * Binds logged food entries to list rows showing title, calories and servings, a delete button
 * and, for custom foods, a details button whose look shows whether details were submitted or are
 * still needed. Row taps and both buttons report through two listener interfaces: a row tap or a
 * delete passes the entry with a flag telling them apart, and the details button passes the entry
 * to the second listener. Each button finds its entry through the list position stored in its tag,
 * which getView sets again every time a row is bound.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.List;

public class MealOverviewAdapter extends ArrayAdapter<DisplayableFoodEntry> implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface OnLoggedFoodItemClickedListener {
		/**
		 * deleteRequested is true only when the row's delete button was pressed and false for a
		 * plain row tap.
		 */
		public void foodItemClicked(DisplayableFoodEntry item, boolean deleteRequested);
	}
	
	public interface OnCustomDetailsInfoClickedListener {
		public void editCustomDetailsClicked(DisplayableFoodEntry item);
	}
	
	private Context context;
	private final LayoutInflater inflater;
	private final OnLoggedFoodItemClickedListener loggedFoodItemClickedListener;
	private final OnCustomDetailsInfoClickedListener customDetailsInfoClickedListener;

	public MealOverviewAdapter(Context context, int textViewResourceId, List<DisplayableFoodEntry> objects, OnLoggedFoodItemClickedListener loggedFoodItemClickedListener, OnCustomDetailsInfoClickedListener customDetailsInfoClickedListener) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.loggedFoodItemClickedListener = loggedFoodItemClickedListener;
		this.customDetailsInfoClickedListener = customDetailsInfoClickedListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused as they are, so every view state below is set on each call, not
		// only after inflating.
		if (view == null) {
			view = inflater.inflate(R.layout.meal_overview_list_item, null);
		}

		final View deleteButton = view.findViewById(R.id.food_item_delete);
		// The adapter handles the click itself, and the tag is reset on every bind so a recycled
		// row's button points at its current position.
		deleteButton.setOnClickListener(this);
		deleteButton.setTag(Integer.valueOf(position));

		DisplayableFoodEntry logged = getItem(position);
		
		TextView primary = (TextView) view.findViewById(R.id.food_logging_logged_item_title);
		primary.setText(logged.getTitle());
		
		TextView secondary = (TextView) view.findViewById(R.id.food_logging_logged_item_calories);
		TextView servings = (TextView) view.findViewById(R.id.food_logging_logged_item_servings);
		// Calories are formatted through a string resource that takes the entry's calorie value as
		// its argument.
		secondary.setText(context.getString(R.string.food_logging_cal, logged.getCalories()));
		servings.setText(logged.getServingsText());
		
		final CustomFontView customFoodProvideDetailsText = (CustomFontView) view.findViewById(R.id.food_logging_custom_food_details_button);
        customFoodProvideDetailsText.setTag(position);
        customFoodProvideDetailsText.setOnClickListener(this);

        // Starts false so a recycled row that showed the details button for a custom food hides it
        // for other entries.
        boolean showCustomFoodStatus = false;
        if (logged.isCustomFood()) {
        	// Submitted details take precedence: such entries show a filled checkmark button,
        	// entries still needing details show an outlined one, and all others hide it.
        	if (logged.hasSubmittedCustomFoodDetails()) {
        		showCustomFoodStatus = true;
                customFoodProvideDetailsText.setText(R.string.custom_food_details_provide_yes);
                customFoodProvideDetailsText.setTextColorId(R.color.white);
                customFoodProvideDetailsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rounded_checkmark_white, 0);
                customFoodProvideDetailsText.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            } else if (logged.needsCustomFoodDetails()) {
	        	showCustomFoodStatus = true;
	            customFoodProvideDetailsText.setText(R.string.custom_food_details_provide_no);
	            customFoodProvideDetailsText.setTextColorId(R.color.primary_color);
	            customFoodProvideDetailsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	            customFoodProvideDetailsText.setBackgroundResource(R.drawable.rounded_rectangle_transparent_primary_border);
	        }
        }
		ViewUtils.setVisibilityIfChanged(customFoodProvideDetailsText, showCustomFoodStatus);
        // Skip-meal entries hide the calorie text.
        ViewUtils.setVisibilityIfChanged(secondary, !logged.representsSkipMeal());

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Runs only when this adapter is also set as the list's item-click listener; the entry is
		// read from the parent at the tapped position.
		DisplayableFoodEntry item = (DisplayableFoodEntry) parent.getItemAtPosition(position);
		loggedFoodItemClickedListener.foodItemClicked(item, false);
	}

	@Override
	public void onClick(View view) {
		// Both buttons get an Integer position tag in getView, so the unboxing cast holds for
		// every view this listener was attached to.
		int position = (Integer) view.getTag();

		// Only the details and delete buttons are handled; a click from any other view is ignored.
		if (view.getId() == R.id.food_logging_custom_food_details_button) {
			DisplayableFoodEntry item = getItem(position);
			customDetailsInfoClickedListener.editCustomDetailsClicked(item);
		} else if (view.getId() == R.id.food_item_delete) {
			DisplayableFoodEntry item = getItem(position);
			loggedFoodItemClickedListener.foodItemClicked(item, true);
		}
	}
}
