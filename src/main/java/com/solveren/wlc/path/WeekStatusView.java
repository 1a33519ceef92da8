/*
 * Builds the row of day cells for one week. renderValues clears the container, adds one
 * equal-width CalorieDayView per day, disables days outside the training range, and hands the
 * controller the cell whose date matches the shown tasks so it is drawn selected. Clicks on cells
 * go to the controller, and the first enabled cell is kept for when the pager settles on this
 * week.
 */
package com.solveren.wlc.path;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solveren.common.utils.TimeUtils;
import com.solveren.wlc.ui.common.CalorieDayView;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.List;

public class WeekStatusView extends LinearLayout implements View.OnClickListener
{
	private LinearLayout daysContainer;
	private WeekStatusViewController controller;
	private CalorieDayView firstActiveDayView;

	public WeekStatusView(Context context)
	{
		super(context);
		// Inflates the layout into this view itself, so the days container is a child of this
		// view.
		View.inflate(context, R.layout.week_status_view, this);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(params);
	}
	
	
	public void renderValues(WeekStatusViewModel weekStatusViewModel, WeekStatusViewController controller)
	{
		this.controller = controller;
		daysContainer = (LinearLayout) findViewById(R.id.week_status_days_container);
		
		Calendar dateOfDisplayedTasks = controller.getDateOfDisplayedTasks();
		
		daysContainer.removeAllViews();
		// Reset so a re-render picks the first enabled day of the new data and not a stale cell.
		firstActiveDayView = null;
		
		List<DayStatusViewModel> days = weekStatusViewModel.getDays();
		for (DayStatusViewModel day : days)
		{
			CalorieDayView dayView = new CalorieDayView(getContext());
			// Width 0 with weight 1 gives each of the seven cells an equal share of the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			
			dayView.render(day, this);
			// The tag is the day's position in the week list, 0 for the first day.
			dayView.setTag(days.indexOf(day));
			dayView.setLayoutParams(params);
			daysContainer.addView(dayView);
			
			boolean enabledDay = !day.isBeforeTrainingStartedOrInTheFuture(getContext());
			
			// Every cell is first drawn unselected; setActiveDay below reselects the one matching
			// the shown date.
			dayView.showAsSelected(false, enabledDay);
			
			if(firstActiveDayView == null && enabledDay)
			{
				firstActiveDayView = dayView;
			}
			
			// Only the date part is compared, so any time on the shown day matches.
			if(TimeUtils.haveSameDate(day.getDate(), dateOfDisplayedTasks))
			{
				controller.setActiveDay(dayView);
			}
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// The cast assumes the clicked view is a day cell.
		CalorieDayView activeDay = (CalorieDayView) view;
		controller.onDayClicked(activeDay);
	}
	
	public CalorieDayView getFirstActiveDayView()
	{
		return firstActiveDayView;
	}
}
