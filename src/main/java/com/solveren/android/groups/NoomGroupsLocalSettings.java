/*
 * Keeps the groups feature's local state in one named preference file through
 * PreferenceFileHelper. Three model objects are stored as JSON strings under fixed keys, next to
 * boolean flags and an unread-notification counter. Object getters return null whenever no string
 * is stored under their key. Writing the member list also invalidates GroupMemberCache, so cached
 * members do not outlive the stored list. reset clears every key in the file at once.
 */
package com.solveren.android.groups;

import android.content.Context;

import com.solveren.android.groups.decorator.GroupMemberCache;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.groups.model.GroupMembership;
import com.solveren.shared.groups.model.GroupProfileData;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class NoomGroupsLocalSettings {

	private static final String NOOM_GROUPS_LOCAL_SETTINGS_FILE_NAME = "NoomGroupsLocalSettings";

	private static final String GROUPS_PREFERENCES_GROUP_MEMBERSHIP_KEY = "PREFERENCES_GROUP_MEMBERSHIP";
	private static final String GROUPS_PREFERENCES_GROUP_MEMBER_LIST_KEY = "PREFERENCES_GROUP_MEMBER_LIST";
	private static final String GROUPS_PREFERENCES_GROUP_PROFILE_DATA = "PREFERENCES_GROUP_PROFILE_DATA";
	private static final String GROUPS_SIGNUP_FLOW_COMPLETED = "SIGNUP_FLOW_COMPLETED";
	private static final String GROUPS_WAIT_FOR_MANUAL_CLUSTERING = "GROUPS_WAIT_FOR_MANUAL_CLUSTERING";
	private static final String GROUPS_PROMO_DIALOG_SHOWN = "GROUPS_PROMO_DIALOG_SHOWN";
	private static final String GROUPS_FIRST_MEMBER_DIALOG_SHOWN = "GROUPS_FIRST_MEMBER_DIALOG_SHOWN";
	private static String KEY_UNREAD_NOTIFICATIONS_COUNTER = "key_unread_message_counter";
	
	private final PreferenceFileHelper helper;

	public NoomGroupsLocalSettings(Context appContext) {
		// Every instance opens the same file name, so values written through one instance are read
		// back by any other.
		helper = new PreferenceFileHelper(appContext, NOOM_GROUPS_LOCAL_SETTINGS_FILE_NAME);
	}

	public void reset() {
		// commit writes synchronously, so the emptied file is in place before reset returns.
		helper.getSharedPreferences().edit().clear().commit();
	}

	public void setGroupMembership(GroupMembership groupMembership) {
		// Null is passed through as a null string rather than being serialized.
		if (groupMembership == null)
			helper.setString(GROUPS_PREFERENCES_GROUP_MEMBERSHIP_KEY, null);
		else
			helper.setString(GROUPS_PREFERENCES_GROUP_MEMBERSHIP_KEY, JsonUtils.toJson(groupMembership));
	}

	public GroupMembership getGroupMembership() {
		String data = helper.getString(GROUPS_PREFERENCES_GROUP_MEMBERSHIP_KEY, null);
		// Parses the stored JSON back into a GroupMembership; no stored string means no
		// membership.
		return data != null ? JsonUtils.fromJsonNoRethrow(data, GroupMembership.class) : null;
	}

	public void setGroupMemberList(GroupMemberList memberList) {
		if (memberList == null)
			helper.setString(GROUPS_PREFERENCES_GROUP_MEMBER_LIST_KEY, null);
		else
			helper.setString(GROUPS_PREFERENCES_GROUP_MEMBER_LIST_KEY, JsonUtils.toJsonNoRethrow(memberList));
		// Runs on both branches and after the write, so the next cache lookup sees the new list or
		// its absence.
		GroupMemberCache.invalidate();
	}

	public GroupMemberList getGroupMemberList() {
		String data = helper.getString(GROUPS_PREFERENCES_GROUP_MEMBER_LIST_KEY, null);
		return data != null ? JsonUtils.fromJsonNoRethrow(data, GroupMemberList.class) : null;
	}

	public void setGroupProfileData(GroupProfileData groupProfile) {
		if (groupProfile == null)
			helper.setString(GROUPS_PREFERENCES_GROUP_PROFILE_DATA, null);
		else
			helper.setString(GROUPS_PREFERENCES_GROUP_PROFILE_DATA, groupProfile.toJson());
	}

	public GroupProfileData getGroupProfileData() {
		String data = helper.getString(GROUPS_PREFERENCES_GROUP_PROFILE_DATA, null);
		// Profile data uses the model's own toJson and createFromJson pair rather than JsonUtils,
		// so both ends must change together if its format changes.
		return data != null ? GroupProfileData.createFromJson(data) : null;
	}

	public boolean getSignupFlowCompletedStatus() {
		// Like the other flags, this reads false until first written and reads false again after
		// reset.
		return helper.getBoolean(GROUPS_SIGNUP_FLOW_COMPLETED, false);
	}

	public void setSignupFlowCompletedStatus(boolean status) {
		helper.setBoolean(GROUPS_SIGNUP_FLOW_COMPLETED, status);
	}

	public boolean isWaitingForManualClustering() {
		return helper.getBoolean(GROUPS_WAIT_FOR_MANUAL_CLUSTERING, false);
	}

	public void setIsWaitingForManualClustering(boolean waitForManualClustering) {
		helper.setBoolean(GROUPS_WAIT_FOR_MANUAL_CLUSTERING, waitForManualClustering);
	}
	
	public void setUnreadNotificationsCounter(int counter){
		helper.setInt(KEY_UNREAD_NOTIFICATIONS_COUNTER, counter);
	}
	
	public int getUnreadNotificationsCounter(){
		// Reads 0 until first set.
		return helper.getInt(KEY_UNREAD_NOTIFICATIONS_COUNTER, 0);
	}
	
	public boolean setGroupsPromoDialogShown(boolean status){
		// Returns whatever the helper's setBoolean reports, unlike the void setters above.
		return helper.setBoolean(GROUPS_PROMO_DIALOG_SHOWN, status);
	}
	
	public boolean getGroupsPromoDialogShown(){
		return helper.getBoolean(GROUPS_PROMO_DIALOG_SHOWN, false);
	}
	
	public boolean setFirstMemberDialogShown(boolean status){
		return helper.setBoolean(GROUPS_FIRST_MEMBER_DIALOG_SHOWN, status);
	}
	
	public boolean getFirstMemberDialogShown(){
		return helper.getBoolean(GROUPS_FIRST_MEMBER_DIALOG_SHOWN, false);
	}
	
}
