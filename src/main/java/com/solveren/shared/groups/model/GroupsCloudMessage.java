/*
 * Carries a groups event: an event type, an access code, an event id and an optional extra id.
 * toJson serializes it, and createFromJson parses it back, returning null instead of throwing when
 * the input is malformed or the event name is not resolved.
 */
package com.solveren.shared.groups.model;

import com.lorbebex.common.utils.EnumUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsCloudMessage
{
  private Event event;
  private String accessCode;
  private int eventId;
  private Integer extraId;

  public GroupsCloudMessage(Event event, String accessCode, int eventId, Integer extraId)
  {
    this.event = event;
    this.accessCode = accessCode;
    this.eventId = eventId;
    this.extraId = extraId;
  }

  public enum Event
  {
    HEART,
    COMMENT_HEART,
    COMMENT,
    POST,
    NEW_MEMBERSHIP,
    PROFILE_CHANGE,
    PRIVATE_MESSAGE,
    NEW_MEMBER;

    public static Event safeValueOf(String string) {
      return EnumUtils.safeValueOf(Event.class, string);
    }
  }

  public JSONObject toJsonObject()
    throws JSONException
  {
    JSONObject result = new JSONObject();
    // A null event throws NullPointerException here, before any key is written.
    result.put("event", event.toString());
    result.put("accessCode", accessCode);
    result.put("eventId", eventId);
    // extraId is written only when set, and createFromJson reads it only when the key is present,
    // so a null extraId round-trips.
    if (extraId != null) {
      result.put("extraId", extraId);
    }
    return result;
  }

  public String toJson()
  {
    try {
      return toJsonObject().toString();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public static GroupsCloudMessage createFromJson(String json)
  {
    GroupsCloudMessage message = null;
    try {
      JSONObject object = new JSONObject(json);
      Event event = Event.safeValueOf(object.getString("event"));
      // When safeValueOf returns null, the remaining keys are not read and null is returned.
      if (event != null) {
        String accessCode = object.getString("accessCode");
        int eventId;
        // Falls back to a postId key when eventId is absent. If neither key is present, getInt
        // throws and the result is null.
        if (object.has("eventId")) {
          eventId = object.getInt("eventId");
        } else {
          eventId = object.getInt("postId");
        }
        Integer extraId = null;
        if (object.has("extraId")) {
          extraId = object.getInt("extraId");
        }
        message = new GroupsCloudMessage(event, accessCode, eventId, extraId);
      }
    } catch(JSONException e) {
      // Malformed messages yield null.
    }

    return message;
  }

  public Event getEvent()
  {
    return event;
  }

  public String getAccessCode()
  {
    return accessCode;
  }

  public int getEventId()
  {
    return eventId;
  }

  public Integer getExtraId()
  {
    return extraId;
  }
}
