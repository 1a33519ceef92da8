/*
 * Lists one row per meal time slot of a day, where item i is the food entries logged in
 * timeSlots[i]. Each row shows a status icon, the slot name, and either a calorie total or the
 * skipped-meal text. The entry lists and the slot array are read by the same position, so
 * updateData must pass them in matching order and length.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class TodayAdapter extends ArrayAdapter<List<FoodEntry>>
{
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Rebound to the current row's views on each getView call and read by renderRow and
	 * renderTexts during that call.
	 */
	private ImageView statusIcon;
	private CustomFontView timeSlotName;
	private CustomFontView calories;
	private TimeSlot[] timeSlots;
	/**
	 * Set in getView just before renderRow reads it.
	 */
	private boolean isTimeSlotEmpty;
	/**
	 * Changing it through the setter affects only rows drawn afterwards; the adapter is not
	 * notified.
	 */
	private boolean isDayFinished;

	public TodayAdapter(Context context, int layoutResourceId, ArrayList<List<FoodEntry>> data, TimeSlot[] timeSlots, boolean isDayFinished)
	{
		super(context, layoutResourceId, data);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.timeSlots = timeSlots;
		this.isDayFinished = isDayFinished;
	}

	public void updateData(ArrayList<List<FoodEntry>> data, TimeSlot[] timeSlots)
	{
		// Clears before swapping slots and adding, so the new lists replace the old ones instead
		// of being appended.
		this.clear();
		this.timeSlots = timeSlots;
		this.addAll(data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View oneMealLayout;
		// Reuses a recycled row when one is given, so every view property set below must be reset
		// for each row.
		if (convertView == null)
		{
			oneMealLayout = this.inflater.inflate(R.layout.today_one_meal_layout, parent, false);
		}
		else
		{
			oneMealLayout = convertView;
		}

		this.statusIcon = (ImageView) oneMealLayout.findViewById(R.id.today_meal_icon);
		this.timeSlotName = (CustomFontView) oneMealLayout.findViewById(R.id.today_meal_name);
		this.calories = (CustomFontView) oneMealLayout.findViewById(R.id.today_meal_calories);

		List<FoodEntry> summary = getItem(position);
		isTimeSlotEmpty = summary.size() < 1;

		this.renderRow(summary, position);
		return oneMealLayout;
	}

	private void renderRow(List<FoodEntry> summary, int position)
	{
		// Icon precedence: skipped, then any logged entries, then a finished day, otherwise
		// incomplete; an empty slot on a finished day gets the finished-day icon.
		boolean isSkippedMeal = FoodDay.isSkippedMeal(summary);
		int iconResourceId = R.drawable.today_meal_slot_incomplete_icon;
		if (isSkippedMeal)
		{
			iconResourceId = R.drawable.today_meal_slot_skipped_icon;
		}
		else if (summary.size() > 0)
		{
			iconResourceId = R.drawable.today_meal_slot_complete_icon;
		}
		else if (isDayFinished)
		{
			iconResourceId = R.drawable.today_meal_slot_finished_day_icon;
		}
		this.statusIcon.setImageResource(iconResourceId);

		renderTexts(summary, position, isSkippedMeal);
	}

	private void renderTexts(List<FoodEntry> summary, int position, boolean isSkippedMeal)
	{
		TimeSlot timeSlot = timeSlots[position];
		timeSlotName.setText(TimeSlotUtils.getSlotLongName(timeSlot, context));

		// An empty slot hides the calorie text and dims its name.
		if (isTimeSlotEmpty)
		{
			calories.setVisibility(View.GONE);
			timeSlotName.setTextColorId(R.color.grey_dark);
		}
		else
		{
			timeSlotName.setTextColorId(R.color.grey_light);
			calories.setTextColorId(R.color.grey_light);

			String caloriesString;
			if (isSkippedMeal)
			{
				caloriesString = context.getString(R.string.skip_meal_today_calories_text);
			}
			else
			{
				// Totals the calories of all entries, for example 120 + 250 = 370.
				int numberOfCalories = 0;

				for (FoodEntry entry : summary)
				{
					numberOfCalories += entry.getCaloriesForFoodEntry();
				}

				caloriesString = context.getString(R.string.today_number_of_cal, numberOfCalories);
			}
			calories.setText(caloriesString);

			// Shown again because a recycled row may have been hidden by an earlier empty slot.
			calories.setVisibility(View.VISIBLE);
		}
	}

	public void setIsDayFinished(boolean isDayFinished)
	{
		this.isDayFinished = isDayFinished;
	}
}
