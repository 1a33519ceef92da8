/*
 * A read record linking an access code to one post or comment of a group, with its creation and
 * modification times. All of its fields are final. Jackson builds it through the annotated
 * constructor, which maps each JSON property to the field of the same name.
 */
package com.solveren.shared.groups.model.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.threeten.bp.ZonedDateTime;

public class GroupFeedRead {
	public final int groupId;
	public final String accessCode;
	public final GroupFeedItemType itemType;
	public final int itemId;
	public final ZonedDateTime timeCreated;
	public final ZonedDateTime timeModified;
	
	@JsonCreator
	public GroupFeedRead(@JsonProperty("groupId") int groupId,
						 @JsonProperty("accessCode") String accessCode,
 						 @JsonProperty("itemType") GroupFeedItemType itemType,
						 @JsonProperty("itemId") int itemId,
						 @JsonProperty("timeCreated") ZonedDateTime timeCreated,
						 @JsonProperty("timeModified") ZonedDateTime timeModified) {
		this.groupId = groupId;
		this.accessCode = accessCode;
		this.itemType = itemType;
		this.itemId = itemId;
		this.timeCreated = timeCreated;
		this.timeModified = timeModified;
	}
}
