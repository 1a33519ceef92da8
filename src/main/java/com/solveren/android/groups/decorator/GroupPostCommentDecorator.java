/*
 * Wraps a post comment for display. It resolves the commenter's name and picture from profile data
 * and turns the hearting access codes into member entries through GroupMemberCache. The entry list
 * is resolved once in the constructor and then kept in step by addHeartedBy and removeHeartedBy,
 * which change the comment and the list together.
 */
package com.solveren.android.groups.decorator;

import android.content.Context;

import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.groups.model.GroupMemberList.GroupMemberEntry;
import com.solveren.shared.groups.model.post.GroupPostComment;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import java.util.ArrayList;
import java.util.List;

public class GroupPostCommentDecorator
{
	private final GroupPostComment comment;
	private final ProfileDataAccess profileAccess;
	private final GroupMemberCache memberCache;
	/**
	 * Same order as comment.heartedBy; an element may be null when the cache had no entry for that
	 * code yet.
	 */
	private final List<GroupMemberEntry> heartedByEntries;
	private Context context;

	public GroupPostCommentDecorator(Context context, GroupPostComment comment)
	{
		this.context = context;
		this.comment = comment;
		profileAccess = new ProfileDataAccess(context);
		memberCache = new GroupMemberCache(context);
		heartedByEntries = new ArrayList<GroupMemberList.GroupMemberEntry>();
		for(String heartedBy: comment.heartedBy)
		{
			heartedByEntries.add(memberCache.getEntryForAccessCode(heartedBy));
		}
	}

	public String getCommentedByName()
	{
		return profileAccess.getNameFromAccessCode(comment.getCommentedBy());
	}

	public String getCommentedByPictureURL()
	{
		return profileAccess.getProfilePictureURLFromAccessCode(comment.getCommentedBy());
	}

	public String getTimeCreated()
	{
		return NoomGroupsUtilities.getTimeStringFromServerTimestamp(context, comment.getServerTimestamp());
	}

	public String getCommentedByAccessCode()
	{
		return comment.getCommentedBy();
	}
	
	public List<GroupMemberEntry> getHeartedByEntries()
	{
		return heartedByEntries;
	}

	public boolean userHeartedThisComment()
	{
		// Checks the raw code list rather than heartedByEntries, so the answer does not depend on
		// whether an entry was resolved.
		String userAccessCode = new AccessCodeSettings(context).getAccessCode();
		return comment.heartedBy.contains(userAccessCode);
	}

	public void addHeartedBy(String accessCode)
	{
		comment.addHeartedBy(accessCode);
		heartedByEntries.add(memberCache.getEntryForAccessCode(accessCode));
	}

	public void removeHeartedBy(String accessCode)
	{
		comment.removeHeartedBy(accessCode);
		// Looks the entry up again and removes the first list element equal to it.
		heartedByEntries.remove(memberCache.getEntryForAccessCode(accessCode));
	}

	public int getId()
	{
		return comment.getId();
	}

	public String getMessage()
	{
		return comment.getMessage();
	}
}
