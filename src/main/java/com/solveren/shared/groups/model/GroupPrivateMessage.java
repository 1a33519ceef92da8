/*
 * Represents a private message from one access code to another, with an id and a server timestamp.
 * A message is either built locally, stamped with the current UTC time and id -1, or parsed from
 * JSON. toJsonObject writes the same five keys that createFromJsonObject requires, with the
 * timestamp as a SQL date-time string that is read back as UTC.
 */
package com.solveren.shared.groups.model;

import com.solveren.common.utils.SqlDateUtils;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPrivateMessage
{
  private final String fromAccessCode;
  private final String toAccessCode;
  private final String message;
  private final int id;
  private Calendar serverTimestamp;

  public GroupPrivateMessage(int id, String fromAccessCode, String toAccessCode, String message, Calendar timeCreated)
  {
    this.id = id;
    this.fromAccessCode = fromAccessCode;
    this.toAccessCode = toAccessCode;
    this.message = message;
    this.serverTimestamp = timeCreated;
  }

  public static GroupPrivateMessage createLocalGroupPrivateMessage(String fromAccessCode, String toAccessCode, String message)
  {
    Calendar timeCreated = SqlDateUtils.getNowInUTC();
    return new GroupPrivateMessage(-1, fromAccessCode, toAccessCode, message, timeCreated);
  }

  public static GroupPrivateMessage createFromJsonObject(JSONObject jsonObject)
    throws JSONException, ParseException
  {
    // Each key is required: getInt and getString throw JSONException when a key is missing, and a
    // badly formed timestamp surfaces as ParseException.
    int id = jsonObject.getInt("id");
    String fromAccessCode = jsonObject.getString("fromAccessCode");
    String toAccessCode = jsonObject.getString("toAccessCode");
    String message = jsonObject.getString("message");
    String timeStr = jsonObject.getString("serverTimestamp");
    Calendar timeCreated = SqlDateUtils.getCalendarFromUTCString(timeStr);

    return new GroupPrivateMessage(id, fromAccessCode, toAccessCode, message, timeCreated);
  }

  public JSONObject toJsonObject()
    throws JSONException
  {
    JSONObject result = new JSONObject();
    result.put("id", id);
    result.put("fromAccessCode", fromAccessCode);
    result.put("toAccessCode", toAccessCode);
    result.put("message", message);
    result.put("serverTimestamp", SqlDateUtils.getSQLDateTimeString(serverTimestamp));
    return result;
  }

  public String toJson()
  {
    // The checked JSONException is rethrown wrapped in RuntimeException.
    try {
      return toJsonObject().toString();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike createFromJsonObject, this rethrows every failure, JSON or date parsing alike, wrapped
   * in RuntimeException.
   */
  public static GroupPrivateMessage fromJson(String json)
  {
    try {
      return createFromJsonObject(new JSONObject(json));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public Calendar getServerTimestamp()
  {
    return serverTimestamp;
  }

  public int getId() {
    return id;
  }

  public String getFromAccessCode() {
    return fromAccessCode;
  }

  public String getToAccessCode() {
    return toAccessCode;
  }

  public String getMessage() {
    return message;
  }
}
