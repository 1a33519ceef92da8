/*
 * Supplies ViewPager pages for the training weeks: the page count is the week number of today, and
 * page position p shows week p + 1. Each page is a WeekStatusView tagged with its week number, so
 * updateWeek and the controller can find it among the attached pages. Each render builds a new
 * WeekStatusViewModel from the stored data.
 */
package com.solveren.wlc.path;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorbebex.noom.trainer.NoomTrainerSettings;

import java.util.Calendar;

public class WeekStatusViewAdapter extends PagerAdapter
{
	private final Context context;
	private final ViewPager viewPager;
	private int currentCount;
	private WeekStatusViewController controller;
	private NoomTrainerSettings trainerSettings;
	/**
	 * The container last passed to instantiateItem or destroyItem; it stays null until a page
	 * exists, and updateWeek does nothing before then.
	 */
	private ViewGroup collection;

	public WeekStatusViewAdapter(Context context, ViewPager viewPager, WeekStatusViewController controller)
	{
		super();
		this.context = context;
		this.viewPager = viewPager;
		this.controller = controller;
		
		trainerSettings = new NoomTrainerSettings(context);
	}

	public void updateWeek(Calendar dayInWeek)
	{
		// A negative week number skips the refresh.
		int weekNumber = trainerSettings.getTrainingWeekNumber(dayInWeek);
		if (weekNumber >= 0 && collection != null)
		{
			// The week is re-rendered in place only if its page is attached; both branches notify
			// the pager.
			WeekStatusView statusView = getOnScreenView(weekNumber);
			if (statusView != null)
			{
				renderWeek(statusView, weekNumber);
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetChanged();
			}
		}
	}
	
	public WeekStatusView getOnScreenView(int weekNumber)
	{
		// Needs collection to be set by instantiateItem first; returns null when no attached view
		// carries the week's tag.
		View candidate = collection.findViewWithTag(getTag(weekNumber));
		
		if(candidate != null && candidate instanceof WeekStatusView)
		{
			candidate = (WeekStatusView) candidate;
		}
		else
		{
			candidate = null;
		}
		
		return (WeekStatusView) candidate;
	}
	
	@Override
	public int getCount()
	{
		// Recomputed from today's date on each call; a change notifies the pager, so a new week
		// page appears once today moves into it.
		int resultCount = trainerSettings.getTrainingWeekNumber(Calendar.getInstance());
		if (resultCount != currentCount)
		{
			currentCount = resultCount;
			notifyDataSetChanged();
		}
		
		return currentCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page object is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		WeekStatusView statusView = new WeekStatusView(context);
		int weekNumber = getWeekNumber(position);
		renderWeek(statusView, weekNumber);
		if (position != viewPager.getCurrentItem())
		{
			// Pages other than the current one start at 30% alpha.
			statusView.setAlpha(0.3f);
		}
		collection.addView(statusView, 0);
		
		this.collection = collection;
		
		return statusView;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{
		collection.removeView((View) view);
		this.collection = collection;
	}

	@Override
	public float getPageWidth(int position)
	{
		return 1;
	}

	private WeekStatusView renderWeek(WeekStatusView statusView, int weekNumber)
	{
		WeekStatusViewModel week = WeekStatusViewModel.create(context, weekNumber);
		statusView.renderValues(week, controller);
		statusView.setTag(getTag(weekNumber));

		return statusView;
	}

	private String getTag(int weekNumber)
	{
		// Example: week 3 gives the tag "weekstatusview3".
		return "weekstatusview" + weekNumber;
	}
	
	public int getWeekNumber(int position)
	{
		// Week numbers start at 1, pager positions at 0.
		return (position + 1);
	}
}
