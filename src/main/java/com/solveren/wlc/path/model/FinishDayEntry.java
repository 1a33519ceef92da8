package com.solveren.wlc.path.model;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.replication.ReplicationUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a user presses "Finish Day" button we save it in the database as FinishDayEntry object(s).
 * It holds the following fields:
 * 1 - The original (from client) timestamp of the finish day. (clientTimeUpdated)
 * 2 - The finish day date itself (date).
 * 3 - A UUID to allow replications to include in them.
 * The ToJson->FromJson conversions use the date and time formats defined by ReplicationUtils.
 */

public class FinishDayEntry
{
	/**
	 * All three fields stay null after the no-arg constructor, and toJsonObject needs every one of
	 * them set.
	 */
	private UUID				uuid;
	private Calendar			date;
	private Calendar			clientTimeUpdated;

	public FinishDayEntry()
	{}

	public FinishDayEntry(UUID uuid, Calendar finishedDate, Calendar clientTimeUpdated)
	{
		this.uuid = uuid;
		date = finishedDate;
		this.clientTimeUpdated = clientTimeUpdated;
	}

	/**
	 * Create a single Json Object.
	 */
	public JSONObject toJsonObject()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("uuid", uuid.toString());
			// finishedDate is written as a date only and clientTimeUpdated as a full time;
			// fromJsonObject parses each with the same ReplicationUtils format.
			jsonObject.put("finishedDate", ReplicationUtils.getDateFormat().format(date.getTime()));
			jsonObject.put("clientTimeUpdated",
					ReplicationUtils.getTimeFormat().format(clientTimeUpdated.getTime()));

			return jsonObject;

		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Inverse of toJsonObject. A missing key or an unparsable value is rethrown as
	 * RuntimeException, so this never returns null.
	 */
	public static FinishDayEntry fromJsonObject(JSONObject jsonObject)
	{
		try
		{
			String uuidString = jsonObject.getString("uuid");
			UUID uuid;
			try
			{
				uuid = UUID.fromString(uuidString);
			}
			catch (IllegalArgumentException e)
			{
				// Not a standard uuid string; fall back to the short hex form.
				uuid = UuidUtils.fromShortHex(uuidString);
			}

			// The "date" key is read first, with "finishedDate" used when "date" is absent or
			// empty. toJsonObject writes only "finishedDate".
			String finishedDateString = jsonObject.optString("date", null);
			if (StringUtils.isEmpty(finishedDateString))
			{
				finishedDateString = jsonObject.getString("finishedDate");
			}

			Calendar finishedDate = DateUtils.getCalendarFromDate(ReplicationUtils.getDateFormat().parse(finishedDateString));

			String clientTimeUpdatedString = jsonObject.getString("clientTimeUpdated");
			Calendar clientTimeUpdated = DateUtils.getCalendarFromDate(ReplicationUtils.getTimeFormat().parse(
					clientTimeUpdatedString));

			return new FinishDayEntry(uuid, finishedDate, clientTimeUpdated);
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


	public Calendar getClientTimeUpdated()
	{
		return clientTimeUpdated;
	}
}
