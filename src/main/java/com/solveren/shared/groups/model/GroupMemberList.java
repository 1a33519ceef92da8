/*
 * Holds a group id and its members for Jackson binding, with the @JsonCreator constructors naming
 * the JSON keys. Each entry carries an access code, membership data and a profile that may be
 * null. The fields are final, but the members list is stored as passed rather than copied.
 */
package com.solveren.shared.groups.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.profiles.model.NoomProfile;

import java.util.List;

import javax.annotation.Nullable;

public class GroupMemberList
{
  public static class GroupMemberEntry
  {
    public final String accessCode;
    @Nullable
    public final NoomProfile profile;
    public final GroupMembershipData membershipData;

    @JsonCreator
    public GroupMemberEntry( @JsonProperty("accessCode") String accessCode,
                             @JsonProperty("profile") NoomProfile profile,
                             @JsonProperty("membershipData") GroupMembershipData membershipData)
    {
      this.accessCode = accessCode;
      this.profile = profile;
      this.membershipData = membershipData;
    }
  }

  public final int groupId;
  public final List<GroupMemberEntry> members;

  @JsonCreator
  public GroupMemberList(@JsonProperty("groupId") int groupId, @JsonProperty("members") List<GroupMemberEntry> members)
  {
    this.groupId = groupId;
    this.members = members;
  }
}
