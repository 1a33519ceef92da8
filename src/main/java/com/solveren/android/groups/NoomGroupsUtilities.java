/*
 * Static helpers for the groups feature: reading the stored member list and membership, posting
 * profile and clustering requests, formatting feed timestamps, sending tracking events and showing
 * the unread-message dialog. Each helper that reads local state builds a fresh
 * NoomGroupsLocalSettings from the given Context, so nothing is held here between calls. A group
 * id of -1 means "no group", and hasGroup and inNoomGroup both test against it. Server requests
 * are asynchronous posts through CoachBaseApi, and results go to the caller's CallbackAdapter.
 */
package com.solveren.android.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.solveren.android.common.CallbackAdapter;
import com.solveren.android.groups.feed.GroupMemberListActivity;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.groups.model.GroupMembership;
import com.solveren.shared.groups.model.GroupProfile;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NoomGroupsUtilities {

	/**
	 * Event category sent with every tracking event from sendEventToServer.
	 */
	public static final String NOOM_GROUPS = "noom_groups";

	public static List<GroupMemberList.GroupMemberEntry> getGroupMemberProfiles(Context context) {
		NoomGroupsLocalSettings groupsLocalSettings = new NoomGroupsLocalSettings(context);
		GroupMemberList groupMemberList = groupsLocalSettings.getGroupMemberList();
		// Null when no list is stored, so callers can tell "no list" apart from an empty one.
		return groupMemberList == null ? null : groupMemberList.members;
	}
	
	public static void removeUserFromGroupMembers(Context context, String profileToRemove){
		NoomGroupsLocalSettings groupsLocalSettings = new NoomGroupsLocalSettings(context);
		GroupMemberList groupMemberList = groupsLocalSettings.getGroupMemberList();
		if(groupMemberList != null){
			// Only the first entry whose access code matches is removed. The shortened list is
			// then written back, which also invalidates the member cache, and the loop stops. With
			// no match, storage is left untouched.
			for(int i = 0; i < groupMemberList.members.size(); i++){
				if(groupMemberList.members.get(i).accessCode.equals(profileToRemove)){
					groupMemberList.members.remove(i);					
					groupsLocalSettings.setGroupMemberList(groupMemberList);
					return;
				}
			}
		}
	}

	public static GroupMemberList.GroupMemberEntry getGroupMemberProfile(Context context, String accessCode) {
		List<GroupMemberList.GroupMemberEntry> groupMemberProfiles = getGroupMemberProfiles(context);
		if (groupMemberProfiles != null) {
			for (GroupMemberList.GroupMemberEntry memberProfileData : groupMemberProfiles) {
				// Linear scan that returns the first match, or null when nothing matches or no
				// list is stored; a null accessCode argument never matches.
				if (memberProfileData.accessCode.equals(accessCode))
					return memberProfileData;
			}
		}
		return null;
	}

	public static int getGroupSize(Context context) {
		List<GroupMemberList.GroupMemberEntry> members = getGroupMemberProfiles(context);
		// A missing list counts as size 0.
		return members == null ? 0 : members.size();
	}

	public static int getGroupId(Context context) {
		// -1 is the "no group" value returned when no membership is stored.
		int groupId = -1;
		NoomGroupsLocalSettings noomGroupsLocalSettings = new NoomGroupsLocalSettings(context);
		GroupMembership groupMembership = noomGroupsLocalSettings.getGroupMembership();
		if (groupMembership != null) {
			groupId = groupMembership.getGroupId();
		} else {
			Log.e("NoomGroupsUtilities - get group Id", "membership null");
		}
		return groupId;
	}

	public static boolean hasGroup(Context context) {
		return getGroupId(context) != -1;
	}

	public static void saveGroupProfileToServer(Context context, GroupProfile groupProfile, CallbackAdapter listener) {
		String accessCode = groupProfile.getAccessCode();
		String profileJson = groupProfile.getProfileData().toJson();
		// Posts to <server>/users/<accessCode>/saveProfile with the profile's JSON in the
		// profileJson form field.
		String saveProfileUrl = APIUtilities.getServerUrl(context) + "/users/" + accessCode + "/saveProfile";
		FormEncodingBuilderWrapper builder = new FormEncodingBuilderWrapper();
		builder.add("profileJson", profileJson);
		// Debug users add test=true to the form.
		if (LocalConfigurationFlags.DEBUG_USER) {
			builder.add("test", "true");
		}
		CoachBaseApi.secure().asyncPost(saveProfileUrl, builder, listener);
	}

	public static void cluster(Context context, String accessCode, CallbackAdapter listener) {
		String clusterUrl = APIUtilities.getServerUrl(context) + "/users/" + accessCode + "/cluster";
		// Debug users post to the same URL with a test=true form field; others use the overload
		// without form fields.
		if (LocalConfigurationFlags.DEBUG_USER) {
			CoachBaseApi.secure().asyncPost(clusterUrl, new FormEncodingBuilderWrapper().add("test", "true"), listener);
		} else {
			CoachBaseApi.secure().asyncPost(clusterUrl, listener);
		}
	}

	public static boolean isFacilitator(Context context) {
		GroupMembership groupMembership = new NoomGroupsLocalSettings(context).getGroupMembership();
		// With no stored membership the user is not the facilitator; otherwise the membership's
		// leader flag decides.
		return groupMembership != null ? groupMembership.getMembershipData().isLeader() : false;
	}

	public static String getTimeStringFromServerTimestamp(Context context, Calendar serverTimeStamp) {
		// Copies the instant into a new Calendar from DateUtils, so the day comparison and
		// formatting use that calendar rather than the one passed in.
		Calendar serverTimeInUserTime = DateUtils.getCalendarFromTimeInMillis(serverTimeStamp.getTimeInMillis());
		Calendar currentTime = Calendar.getInstance();
		// Elapsed whole seconds from the timestamp to now; negative when the timestamp is in the
		// future.
		long diff_seconds = (currentTime.getTimeInMillis() - serverTimeInUserTime.getTimeInMillis()) / 1000;
		String displayDate;
		int dayDifference = DateUtils.getDayDifference(serverTimeInUserTime, currentTime);
		Resources res = context.getResources();
		if (diff_seconds < 0) {
			// timestamp lies in the future: show the date
			String onDateFormat = res.getString(R.string.groups_time_on_date_format);
			displayDate = getFormattedDate(onDateFormat, serverTimeInUserTime);
		} else if (diff_seconds < 60) {
			displayDate = res.getString(R.string.groups_time_less_than_minute);
		} else if (diff_seconds < 60 * 60) {
			// show xxx minutes
			int minutes = Math.round(diff_seconds / 60);
			// Integer division already truncates, e.g. 150 seconds gives 2 minutes. The same count
			// picks the plural form and fills the format.
			displayDate = res.getQuantityString(R.plurals.groups_time_x_minutes_ago, minutes, minutes);
		} else if (diff_seconds < 24 * 60 * 60) {
			// show xx hours ago
			int hours = Math.round(diff_seconds / (60 * 60));
			displayDate = res.getQuantityString(R.plurals.groups_time_x_hours_ago, hours, hours);
		} else if (diff_seconds < 48 * 60 * 60 && dayDifference == 1) {
			// show yesterday
			String yesterdayFormat = res.getString(R.string.groups_time_yesterday_format);
			// Needs both under 48 hours and a getDayDifference of exactly 1; anything failing
			// either test falls through to the plain date.
			displayDate = getFormattedDate(yesterdayFormat, serverTimeInUserTime);
		} else {
			// show date
			String onDateFormat = res.getString(R.string.groups_time_on_date_format);
			displayDate = getFormattedDate(onDateFormat, serverTimeInUserTime);
		}
		return displayDate;
	}

	private static String getFormattedDate(String format, Calendar serverTimeInUserTime) {
		// The pattern comes from a string resource but is applied with StringUtils.SERVER_LOCALE,
		// so month and day names follow that locale, not the device's.
		SimpleDateFormat formatter = new SimpleDateFormat(format, StringUtils.SERVER_LOCALE);
		return formatter.format(serverTimeInUserTime.getTime());
	}

	public static void sendEventToServer(String event) {
		CoachBaseApi.eventTracker(NOOM_GROUPS, event).send();
	}

	public static void sendEventToServer(String event, String info) {
		CoachBaseApi.eventTracker(NOOM_GROUPS, event).withInfo(info).send();
	}

	public static boolean inNoomGroup(Context context) {
		// All three checks must pass, and getGroupId is evaluated only when canSeeGroups is true.
		return ExperimentDataHelper.canSeeGroups(context) && getGroupId(context) != -1
				&& AppConfiguration.get().allowAccessToGroups();
	}

	public static void showNewPrivateMessageDialog(final Context context, int numOfUnreadMessages) {
		// The plural string is a format whose count is filled in by String.format below; the same
		// count picks the plural form.
		String messageFormat = context.getResources().getQuantityString(
				R.plurals.groups_message_dialog_message_format, numOfUnreadMessages);
		new SimpleDialog(context)
				.withTitle(R.string.groups_message_dialog_title)
				.withText(String.format(messageFormat, numOfUnreadMessages))
				.withPositiveButton(R.string.groups_message_dialog_button)
				.withNegativeButton(R.string.simple_dialog_ok)
				.withOnClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens the member list, and both buttons then dismiss
						// the dialog.
						if(which == DialogInterface.BUTTON_POSITIVE){
							context.startActivity(new Intent(context, GroupMemberListActivity.class));
						}
						dialog.dismiss();						
					}
				})
				.show();
	}

	public static List<GroupMemberList.GroupMemberEntry> getProfilesWithFacilitatorFirst(Context context) {
		List<GroupMemberList.GroupMemberEntry> profiles = getGroupMemberProfiles(context);
		List<GroupMemberList.GroupMemberEntry> orderedProfiles = new ArrayList<GroupMemberList.GroupMemberEntry>();
		// Returns an empty list rather than null when nothing is stored, unlike
		// getGroupMemberProfiles.
		if (profiles == null) {
			return orderedProfiles;
		}
		for (GroupMemberList.GroupMemberEntry profile : profiles) {
			// Leaders are inserted at the front and others appended, so with several leaders the
			// last one found ends up first: leaders A then B give [B, A, ...].
			if (profile.membershipData.isLeader()) {
				orderedProfiles.add(0, profile);
			} else {
				orderedProfiles.add(profile);
			}
		}
		return orderedProfiles;
	}

	public static boolean hasGroupMemberProfile(Context context) {
		// True only when the current user's own access code appears in the stored member list.
		String accessCode = AccessCodeSettings.getAccessCode(context);
		GroupMemberList.GroupMemberEntry memberEntry = getGroupMemberProfile(context, accessCode);
		return memberEntry != null;
	}

}
