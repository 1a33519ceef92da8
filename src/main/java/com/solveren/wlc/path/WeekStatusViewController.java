/*
 * Wires the week pager into the coach screen: it creates the adapter, opens on the latest week,
 * and allows paging only when there is more than one week. One selected day cell is kept; day
 * clicks and settled page changes both go through setActiveDay and then ask the coach controller
 * to show tasks for the new date. updateView hides the pager while the first weight-loss-plan
 * setup task is not done and otherwise refreshes the week holding the given day.
 */
package com.solveren.wlc.path;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solveren.common.android.NoomViewPager;
import com.solveren.wlc.ui.common.CalorieDayView;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.coach.NoomCoachActivityController;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.decorator.SetupWeightlossPlanTaskDecorator;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.List;

public class WeekStatusViewController
{
	/**
	 * Sets each page to full alpha during scrolling, which also lifts the 30% dimming the adapter
	 * gives pages that were not current.
	 */
	private static final ViewPager.PageTransformer WEEK_PAGE_TRANSFORMER = new ViewPager.PageTransformer()
	{
		@Override
		public void transformPage(View page, float position)
		{
			float normalizedposition = Math.abs(Math.abs(position) - 1);
			Math.max(0, Math.min(1, normalizedposition * 2 - 1));
			page.setAlpha(1.0f);
		}
	};

	private WeekStatusViewAdapter pagerAdapter;
	private NoomViewPager pager;
	private NoomCoachActivityController controller;
	private CalorieDayView activeDay;
	
	public WeekStatusViewController(final FragmentContext context, View rootView, NoomCoachActivityController controller)
	{
		this.controller = controller;
		
		pager = (NoomViewPager) rootView.findViewById(R.id.week_view_view_pager);
		pager.setPageTransformer(false, WEEK_PAGE_TRANSFORMER);
		// Keeps up to five pages on each side attached, so getOnScreenView can find nearby weeks
		// by tag.
		pager.setOffscreenPageLimit(5);
		pagerAdapter = new WeekStatusViewAdapter(context, pager, this);
		pager.setAdapter(pagerAdapter);
		pager.setPagingEnabled(pagerAdapter.getCount() > 1);
		
		// The count is today's week number, so its last index is count - 1; for example week 4
		// gives index 3.
		final int currentWeekIndex = pagerAdapter.getCount() - 1;
		pager.setCurrentItem(currentWeekIndex);
		pager.addOnPageChangeListener(new WeekPagerOnPageChangeListener(currentWeekIndex));
		
		// Paging is rechecked whenever the adapter notifies, for example when getCount finds a new
		// week.
		pagerAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				pager.setPagingEnabled(pagerAdapter.getCount() > 1);
			}
		});
	}

	/**
	 * Updates the weekstatus view
	 * @param dailyTasks which tasks are for currently.
	 * @return whether this view is shown (false if shown setupweightloss plan screen)
	 */
	public boolean updateView(DailyTasks dailyTasks)
	{
		boolean showingCalendar;
		List<SetupWeightlossPlanTaskDecorator> setupWeightLossPlanTasks = dailyTasks.getTasksByType(Task.TaskType.SETUP_WEIGHT_LOSS_PLAN);
		// Only the first setup task's done flag decides whether the calendar is hidden.
		if (setupWeightLossPlanTasks != null && setupWeightLossPlanTasks.size() > 0 && !setupWeightLossPlanTasks.get(0).isDone())
		{
			showingCalendar = false;
			pager.setVisibility(View.GONE);
		}
		else
		{
			showingCalendar = true;
			pagerAdapter.updateWeek(dailyTasks.getDay());
			pager.setVisibility(View.VISIBLE);
		}
		
		return showingCalendar;
	}
	
	public void onDayClicked(CalorieDayView dayView)
	{
		// Clicking the cell that is already selected does nothing, so the tasks are not reloaded.
		if(activeDay != dayView)
		{
			setActiveDay(dayView);
			controller.showTasksForDate(activeDay.getDate());
		}
	}
	
	public Calendar getDateOfDisplayedTasks()
	{
		return controller.getDate();
	}
	
	public void setActiveDay(CalorieDayView activeDay)
	{
		// The previous cell is redrawn unselected but enabled.
		if(this.activeDay != null)
		{
			this.activeDay.showAsSelected(false, true);
		}
		this.activeDay = activeDay;
		this.activeDay.showAsSelected(true, true);
	}
	
	private void onWeekChanged(int weekIndex)
	{
		// weekIndex is a pager position, so it is converted to a week number before the tag
		// lookup.
		WeekStatusView weekStatusView = pagerAdapter.getOnScreenView(pagerAdapter.getWeekNumber(weekIndex));
		if(weekStatusView != null)
		{
			CalorieDayView firstActiveDayInWeek = weekStatusView.getFirstActiveDayView();
			setActiveDay(firstActiveDayInWeek);
			
			controller.showTasksForDate(firstActiveDayInWeek.getDate());
		}
	}
	
	private class WeekPagerOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		/**
		 * The page last reported as selected, which may still be scrolling.
		 */
		private int selectedWeekIndex;
		/**
		 * The page whose day was last made active.
		 */
		private int currentWeekIndex;

		public WeekPagerOnPageChangeListener(int currentWeekIndex)
		{
			this.currentWeekIndex = currentWeekIndex;
			this.selectedWeekIndex = currentWeekIndex;
		}

		@Override
		public void onPageSelected(int position)
		{
			selectedWeekIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Waiting for the idle state runs onWeekChanged once after a swipe settles, not for
			// pages passed over on the way.
			if (state == ViewPager.SCROLL_STATE_IDLE && selectedWeekIndex != currentWeekIndex)
			{
				currentWeekIndex = selectedWeekIndex;
				onWeekChanged(selectedWeekIndex);
			}
		}
	}
}
