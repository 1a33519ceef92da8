/*
 * Wraps a group post for display: resolves poster details from profile data, formats timestamps,
 * wraps each comment in a GroupPostCommentDecorator and maps hearting access codes to member
 * entries via GroupMemberCache. Both lists are built in the constructor, and addHeartedby and
 * removeHeartedby change the post's code list and the entry list together. For exercise auto-posts
 * it derives the exercise message and an icon resource from the post data. preCachePostMembers
 * collects every code the post refers to and resolves them up front.
 */
package com.solveren.android.groups.decorator;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.ExerciseIconResources;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.groups.model.GroupMemberList.GroupMemberEntry;
import com.solveren.shared.groups.model.post.ExerciseGroupPostData;
import com.solveren.shared.groups.model.post.GroupPost;
import com.solveren.shared.groups.model.post.GroupPostComment;
import com.solveren.shared.groups.model.post.GroupPostData;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupPostDecorator
{

	private final GroupPost post;
	private final ProfileDataAccess profileAccess;
	/**
	 * One decorator per comment in post order; each resolves its own hearting entries when built.
	 */
	private final List<GroupPostCommentDecorator> comments;
	private final List<GroupMemberList.GroupMemberEntry> heartedByEntries;
	private final GroupMemberCache memberCache;
	private Context context;

	public GroupPostDecorator(Context context, GroupPost post)
	{
		this.post = post;
		this.context = context;
		this.memberCache = new GroupMemberCache(context);
		this.profileAccess = new ProfileDataAccess(context);
		this.comments = new ArrayList<GroupPostCommentDecorator>();

		for (GroupPostComment comment : post.comments)
		{
			comments.add(new GroupPostCommentDecorator(context, comment));
		}

		// Same order as post.heartedBy; elements may be null for codes the cache could not resolve
		// yet.
		this.heartedByEntries = new ArrayList<GroupMemberList.GroupMemberEntry>();
		for (String heartedBy : post.heartedBy)
		{
			GroupMemberEntry entryForAccessCode = this.memberCache.getEntryForAccessCode(heartedBy);
			this.heartedByEntries.add(entryForAccessCode);
		}
	}

	public String getPostedByAccessCode()
	{
		return post.postedBy;
	}

	public String getPostedByName()
	{
		return profileAccess.getNameFromAccessCode(post.postedBy);
	}

	public String getPostedByProfileImageURL()
	{
		return profileAccess.getProfilePictureURLFromAccessCode(post.postedBy);
	}

	public String getTimeCreated()
	{
		return NoomGroupsUtilities.getTimeStringFromServerTimestamp(context, post.timeCreatedTimestamp);
	}

	public String getUTCTimeCreated()
	{
		// SQL date-time text of the creation timestamp; getUTCTimeModified formats post.timestamp
		// instead.
		return SqlDateUtils.getSQLDateTimeString(post.timeCreatedTimestamp);
	}

	public String getUTCTimeModified()
	{
		return SqlDateUtils.getSQLDateTimeString(post.timestamp);
	}

	public List<GroupPostCommentDecorator> getComments()
	{
		return this.comments;
	}

	public List<GroupMemberEntry> getHeartedByEntries()
	{
		return this.heartedByEntries;
	}

	public boolean userHeartedThisPost()
	{
		String userAccessCode = new AccessCodeSettings(context).getAccessCode();
		return this.post.heartedBy.contains(userAccessCode);
	}

	public String getImageURL()
	{
		return post.getImageURL();
	}

	public String getMessage()
	{
		// Never returns null, so callers can use the result directly as text.
		return post.getMessage() != null ? post.getMessage() : "";
	}

	public String getExerciseMessage()
	{
		String exerciseMessage = "";
		// Non-exercise posts give an empty string; an exercise post with no exercise message falls
		// back to getMessage.
		if (post.postData instanceof ExerciseGroupPostData)
		{
			exerciseMessage = ((ExerciseGroupPostData) post.postData).getExerciseMessage();
			if (exerciseMessage == null)
			{
				exerciseMessage = this.getMessage();
			}
		}
		return exerciseMessage;
	}

	public int getId()
	{
		return post.id;
	}

	public GroupPostData.Type getType()
	{
		return post.getType();
	}

	public GroupPostData getPostData()
	{
		return post.postData;
	}

	public String getLastCommentByAccessCode(String accessCode)
	{
		GroupPostComment comment = post.getLastCommentByAccessCode(accessCode);
		// Empty string when the given code has no comment on this post.
		return comment != null ? comment.getMessage() : "";
	}

	public boolean postIsFromMe()
	{
		return StringUtils.equals(post.postedBy, new AccessCodeSettings(context).getAccessCode());
	}

	/**
	 * Takes the exercise category of an exercise post and returns the drawable resource id for
	 * the category image, or the id for the running image when no matching icon is found.
	 */
	public int getExerciseIconResource()
	{
		Enum<?> category = ExerciseType.Category.RUNNING;
		String exerciseCategoryStr = null;

		if (post.getType() == GroupPostData.Type.AUTO_POST_EXERCISE)
		{
			// The cast relies on AUTO_POST_EXERCISE posts carrying ExerciseGroupPostData.
			exerciseCategoryStr = ((ExerciseGroupPostData) post.postData).getExerciseCategoryString();
		}

		// Check if the current category is a valid Category or SubCategory and if so use it
		// to look up the drawable id. Otherwise the running category is kept.
		if (exerciseCategoryStr != null)
		{
			try
			{
				// Both lookups run, so a name that is valid as a SubCategory overrides a Category
				// match because the second assignment wins. A name that matches neither keeps
				// RUNNING.
				category = ExerciseType.Category.valueOf(exerciseCategoryStr);
			}
			catch (IllegalArgumentException e)
			{
				// Nothing to do, continue to the next try/catch block
			}

			try
			{
				category = ExerciseType.SubCategory.valueOf(exerciseCategoryStr);
			}
			catch (IllegalArgumentException e)
			{
				// Nothing to do, category keeps its previous value.
			}
		}

		ExerciseIconResources exerciseIconResources = new ExerciseIconResources(context);
		Integer resource = exerciseIconResources.get(category);
		// A category with no icon in the table falls back to the running icon.
		if (resource == null)
		{
			resource = exerciseIconResources.get(ExerciseType.Category.RUNNING);
		}
		return resource;
	}

	public void preCachePostMembers()
	{
		// The set drops duplicates, so a poster who also commented and hearted is looked up only
		// once.
		Set<String> accessCodes = new HashSet<String>();
		accessCodes.add(this.post.postedBy);

		for (GroupPostCommentDecorator comment : comments)
		{
			accessCodes.add(comment.getCommentedByAccessCode());
		}

		for (String accessCode : post.heartedBy)
		{
			accessCodes.add(accessCode);
		}

		this.memberCache.preCacheForAccessCodes(accessCodes);
	}

	public void addHeartedby(String accessCode)
	{
		this.post.addHeartedBy(accessCode);
		// Resolves the new entry immediately so the entry list matches the updated code list.
		this.heartedByEntries.add(this.memberCache.getEntryForAccessCode(accessCode));
	}

	public void removeHeartedby(String accessCode)
	{
		this.post.removeHeartedBy(accessCode);
		// Looks the entry up again and removes the first list element equal to it.
		this.heartedByEntries.remove(this.memberCache.getEntryForAccessCode(accessCode));
	}
}
