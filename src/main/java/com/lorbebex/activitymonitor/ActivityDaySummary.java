/*
 * Holds a day's total step count with an id and a date, and converts it to and from JSON whose
 * date uses the shared replication time format. Unlike WeightlossProgramForUpload, bad JSON here
 * raises a RuntimeException rather than yielding null.
 */
package com.lorbebex.activitymonitor;

import com.solveren.common.replication.ReplicationFieldUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.UuidUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDaySummary
{
	private UUID uuid;
	private Calendar date;
	private int totalStepCount;
	
	/**
	 * Leaves all fields unset. isPartOfThisDay returns false until a date is set, and toJsonObject
	 * fails on a null uuid or date.
	 */
	public ActivityDaySummary()
	{
	}
	
	public ActivityDaySummary(UUID uuid, Calendar date, int totalStepCount)
	{
		this.uuid = uuid;
		this.date = date;
		this.totalStepCount = totalStepCount;
	}
	
	public JSONObject toJsonObject()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("uuid", uuid.toString());
			json.put("date", ReplicationFieldUtils.getTimeFormat().format(date.getTime()));
			json.put("totalStepCount", totalStepCount);
			return json;
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static ActivityDaySummary fromJsonObject(JSONObject json)
	{
		try
		{
			UUID uuid;
			String uuidString = json.getString("uuid");
			// Accepts the standard dashed UUID text and falls back to the short hex form when
			// parsing that fails.
			try
			{
				uuid = UUID.fromString(uuidString);
			}
			catch (IllegalArgumentException e)
			{
				uuid = UuidUtils.fromShortHex(uuidString);
			}
			String dateString = json.getString("date");
			// A date string that does not fit the time format surfaces as a ParseException, which
			// is wrapped below.
			Calendar date = DateUtils.getCalendarFromDate(ReplicationFieldUtils.getTimeFormat().parse(dateString));
			int totalStepCount = json.getInt("totalStepCount");
			return new ActivityDaySummary(uuid, date, totalStepCount);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
		catch (ParseException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public boolean isPartOfThisDay(Calendar time)
	{
		return
			date != null &&
			time.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
			time.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
	}

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public Calendar getDate()
	{
		return date;
	}

	public void setDate(Calendar date)
	{
		this.date = date;
	}

	public int getTotalStepCount()
	{
		return totalStepCount;
	}

	public void setTotalStepCount(int totalStepCount)
	{
		this.totalStepCount = totalStepCount;
	}
}
