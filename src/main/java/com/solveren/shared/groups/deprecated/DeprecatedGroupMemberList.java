/*
 * Converts a group id and an ordered list of member entries to and from org.json objects. Each
 * entry holds an access code, profile data and membership data. The list hands each entry's
 * conversion to the entry's own toJSONObject and fromJSONObject, and the entry in turn hands its
 * parts to GroupProfileData and JsonUtils.
 */
package com.solveren.shared.groups.deprecated;

import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.GroupMembershipData;
import com.solveren.shared.groups.model.GroupProfileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DeprecatedGroupMemberList
{
  @Deprecated
  public static class DeprecatedGroupMemberEntry
  {
    public String accessCode;
    public GroupProfileData profileData;
    public GroupMembershipData membershipData;

    public JSONObject  toJSONObject()
      throws JSONException
    {
      JSONObject  result = new JSONObject();
      result.put("accessCode", accessCode);
      result.put("profileData", profileData.toJSONObject());
      // JsonUtils produces JSON text, which is parsed into a JSONObject so that it nests as an
      // object rather than as a quoted string.
      result.put("membershipData", new JSONObject(JsonUtils.toJsonNoRethrow(membershipData)));
      return result;
    }

    public static DeprecatedGroupMemberEntry fromJSONObject(JSONObject obj)
      throws JSONException
    {
      DeprecatedGroupMemberEntry entry = new DeprecatedGroupMemberEntry();
      // The nested parts are read with getString and the text is passed to each type's own parser.
      // Any missing key throws JSONException.
      entry.accessCode = obj.getString("accessCode");
      entry.profileData = GroupProfileData.createFromJson(obj.getString("profileData"));
      entry.membershipData = JsonUtils.fromJsonNoRethrow(obj.getString("membershipData"), GroupMembershipData.class);
      return entry;
    }

  }

  private int groupId;
  private List<DeprecatedGroupMemberEntry> members;

  public DeprecatedGroupMemberList(int groupId, List<DeprecatedGroupMemberEntry> members)
  {
    this.groupId = groupId;
    // Stores the caller's list itself, and getMembers returns that same list.
    this.members = members;
  }

  public String toJson()
  {
    try {
      return toJSONObject().toString();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public JSONObject toJSONObject()
    throws JSONException
  {
    JSONObject result = new JSONObject();
    result.put("groupId", groupId);

    JSONArray entriesArray = new JSONArray();
    // Array order follows list order. A null members list, or a null profileData in any entry,
    // throws NullPointerException here.
    for (DeprecatedGroupMemberEntry member : members) {
      entriesArray.put(member.toJSONObject());
    }
    result.put("members", entriesArray);

    return result;
  }

  public static DeprecatedGroupMemberList fromJson(String json)
  {
    DeprecatedGroupMemberList result = null;
    try {
      result = fromJSONObject(new JSONObject(json));
    } catch (Exception e) {
      // Any failure, including a missing key or bad nested text, is printed and null is returned
      // instead of an exception.
      e.printStackTrace();
    }
    return result;
  }

  public static DeprecatedGroupMemberList fromJSONObject(JSONObject obj)
    throws JSONException
  {
    int groupId = obj.getInt("groupId");
    List<DeprecatedGroupMemberEntry> members = new ArrayList<DeprecatedGroupMemberEntry>();
    JSONArray entries = obj.getJSONArray("members");
    for (int i = 0; i < entries.length(); i++) {
      members.add(DeprecatedGroupMemberEntry.fromJSONObject(entries.getJSONObject(i)));
    }
    return new DeprecatedGroupMemberList(groupId, members);
  }

  public List<DeprecatedGroupMemberEntry> getMembers()
  {
    return members;
  }
}
