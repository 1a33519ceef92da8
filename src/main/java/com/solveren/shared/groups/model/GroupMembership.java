/*
 * Jackson-bound record of one access code's membership in a group, exposed through getters only.
 */
package com.solveren.shared.groups.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupMembership
{
  private int groupId;
  private String accessCode;
  /**
   * The JSON key is membershipDataJson, matching the constructor parameter, so both writing and
   * reading use that key instead of the field name.
   */
  @JsonProperty("membershipDataJson")
  private GroupMembershipData membershipData;

  @JsonCreator
  public GroupMembership(@JsonProperty("groupId") int groupId,
                         @JsonProperty("accessCode") String accessCode,
                         @JsonProperty("membershipDataJson") GroupMembershipData membershipData)
  {
    this.groupId = groupId;
    this.accessCode = accessCode;
    this.membershipData = membershipData;
  }

  public String getAccessCode()
  {
    return accessCode;
  }

  public GroupMembershipData getMembershipData()
  {
    return membershipData;
  }

  public int getGroupId()
  {
    return groupId;
  }
}
