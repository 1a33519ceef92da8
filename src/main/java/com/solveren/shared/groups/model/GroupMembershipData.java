/*
 * Wraps a member's status, MEMBER or LEADER, for Jackson binding.
 */
package com.solveren.shared.groups.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupMembershipData
{
  public final Status status;

  @JsonCreator
  public GroupMembershipData(@JsonProperty("status") Status status)
  {
    this.status = status;
  }

  public static enum Status
  {
    MEMBER,
    LEADER,
  }

  @JsonIgnore
  public boolean isLeader() {
    return status == Status.LEADER;
  }
}
