/*
 * Collects one day's activity. Each per-minute activity level is recorded into a fixed slot
 * counted from the day's start time, and each slot's value is also added into an hourly total.
 * isPartOfThisDay lets callers pick the right instance by calendar date, and the step count is
 * only stored here, not computed.
 */
package com.lorbebex.activitymonitor;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ActivityDay implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final Flag<Boolean> IGNORE_BAD_DATA = Flag.setValue(true);
	
	public static final int MAX_NUM_ACTIVE_HOURS = 19;

	private Calendar date;
    private List<StepDetails> rawSteps;
	private int totalStepCount;
    private int[] activityByMinute;
	private int[] activityByHour;

	public ActivityDay(Calendar date)
	{
		this.date = DateUtils.get6AmOnDay(date);
		activityByMinute = new int[MAX_NUM_ACTIVE_HOURS*60]; // One slot for every minute of the active hours, starting at 6am.
		activityByHour = new int[MAX_NUM_ACTIVE_HOURS];
		Arrays.fill(activityByMinute, 0);
		Arrays.fill(activityByHour, 0);
        rawSteps = new ArrayList<StepDetails>();
		totalStepCount = 0;
	}

	public boolean isPartOfThisDay(Calendar time)
	{
        // Compares calendar date only, so times before the start time on the same date match here,
        // but recordActivityLevel then drops them.
        return
                time.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
				time.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
	}

    public void recordStep(Calendar time, double magnitude)
	{
	}

	public void recordActivityLevel(Calendar time, int activityLevel)
	{
		// Minutes since the day's start. For a start of 6:00 and a time of 7:30 this gives 90,
		// which lands in hour slot 1. Times outside the 1140 slots are ignored.
		int minuteIndex = (int)((time.getTimeInMillis() - date.getTimeInMillis()) / 60000);
		if (minuteIndex >= 0 && minuteIndex < activityByMinute.length)
		{
			activityByMinute[minuteIndex] = Math.max(activityByMinute[minuteIndex], activityLevel);
			int hourIndex = minuteIndex/60;
			if (hourIndex >= 0 && hourIndex < activityByHour.length)
			{
				// Adds the minute's current maximum, so every call for the same minute adds to the
				// hour again, even when the maximum did not change.
				activityByHour[hourIndex] += activityByMinute[minuteIndex];
			}
		}
	}
	
	/**
	 * Returns the live per-minute array, so writes by the caller change this day's data.
	 */
	public int[] HACK_getRawActivityLevel()
	{
		return activityByMinute;
	}

	public int getTotalStepCount()
	{
		return totalStepCount;
	}
	
	public int getActivityLevelByHour(int hourOfTheDay)
	{
		// The index counts hours from the start time, not from midnight; -1 marks an index outside
		// the slots.
		int val = -1;
		if (hourOfTheDay >= 0 && hourOfTheDay < activityByHour.length)
			val = activityByHour[hourOfTheDay];
		return val;
	}

	public void setTotalStepCount(int totalStepCount)
	{
		if (totalStepCount < 0)
		{
			DebugUtils.debugLog("ActivityDay", "Attempted to set step count to negative (" + totalStepCount + ")");
			// With the flag off, the negative value is logged and then stored anyway.
			if(IGNORE_BAD_DATA.value())
			    return;
		}
		this.totalStepCount = totalStepCount;
	}

    public List<StepDetails> getRawStepDetails()
    {
        return rawSteps;
    }

	public static class StepDetails implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public Calendar time;
		public double magnitude;

		public StepDetails(Calendar time, double magnitude)
		{
			this.time = time;
			this.magnitude = magnitude;
		}
	}

    public Calendar getDate()
    {
        return date;
    }
}
