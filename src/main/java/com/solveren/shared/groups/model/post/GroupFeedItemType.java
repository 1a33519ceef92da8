/*
 * Kinds of group feed item, POST or COMMENT, with name parsing through EnumUtils.safeValueOf.
 */
package com.solveren.shared.groups.model.post;

import com.lorbebex.common.utils.EnumUtils;

public enum GroupFeedItemType {
	POST,
	COMMENT;
	
	public static GroupFeedItemType safeValueOf(String enumName) {
		return EnumUtils.safeValueOf(GroupFeedItemType.class, enumName);
	}
}
