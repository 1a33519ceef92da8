/*
 * Pairs an access code with its profile data and a daysSinceUpdate count that is -1 when not
 * supplied, and converts the three to and from JSON.
 */
package com.solveren.shared.groups.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupProfile
{
  private String accessCode;
  private GroupProfileData profileData;
  private final int daysSinceUpdate;

  public GroupProfile(String accessCode, GroupProfileData profileData)
  {
    // Callers without a count get -1, the same value createFromJson uses when the key is absent.
    this(accessCode, profileData, -1);
  }

  public GroupProfile(String accessCode, GroupProfileData profileData, int daysSinceUpdate)
  {
    this.accessCode = accessCode;
    this.profileData = profileData;
    this.daysSinceUpdate = daysSinceUpdate;
  }

  public JSONObject toJSONObject()
    throws JSONException
  {
    JSONObject result = new JSONObject();
    result.put("accessCode", accessCode);
    // The profile is written as a nested object under profileJson. createFromJson reads that key
    // back with getString and reparses the text.
    result.put("profileJson", profileData.toJSONObject());
    result.put("daysSinceUpdate", daysSinceUpdate);
    return result;
  }

  public String toJson()
  {
    try {
      return toJSONObject().toString();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public static GroupProfile createFromJson(String json)
    throws JSONException
  {
    JSONObject object = new JSONObject(json);
    // accessCode and profileJson are required and throw JSONException when missing.
    String accessCode = object.getString("accessCode");
    GroupProfileData profile = GroupProfileData.createFromJson(object.getString("profileJson"));
    int daysSinceUpdate =  object.optInt("daysSinceUpdate", -1);
    return new GroupProfile(accessCode, profile, daysSinceUpdate);
  }

  public String getAccessCode()
  {
    return accessCode;
  }

  public GroupProfileData getProfileData()
  {
    return profileData;
  }

  public int getDaysSinceUpdate()
  {
    return daysSinceUpdate;
  }
}
