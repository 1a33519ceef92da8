/*
 * Keeps the unread count badge in the action bar and offers a chat chooser callout anchored on it.
 * The constructor sets the count once, and refresh can be called again to recount.
 */
package com.solveren.wlc.ui.notification;

import android.content.Context;
import android.widget.TextView;

import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.lorbebex.noom.ui.CalloutList;
import com.lorbebex.noom.ui.SimpleCalloutListItemBuilder;
import com.lorbebex.resources.R;

/**
 * The notification count badge of the action bar and the callout that lets the user pick group or
 * coach chat.
 */
public class NotificationCenterMenu {

  private final Context context;
  private final boolean inGroup;
  private final boolean hasCoach;
  private final TextView notificationCountTextView;

  public NotificationCenterMenu(Context context, boolean inGroup, boolean hasCoach, TextView notificationCountTextView) {
    this.context = context;
    this.inGroup = inGroup;
    this.hasCoach = hasCoach;
    this.notificationCountTextView = notificationCountTextView;
    refresh();
  }

  /**
   * Shows the number of unread messages from the group members and from the coach.
   */
  public void refresh() {
    // The count adds up only the sources the user has: group messages when in a group, coach
    // messages when there is a coach. For example, in a group with 3 unread and with a coach who
    // has 2 unread, the badge reads 5; with neither, it reads 0.
    int unreadCount = 0;
    if (inGroup) {
      unreadCount += new UserMessagesTable(context).getNumUnreadMessagesFromGroupMembers();
    }
    if (hasCoach) {
      unreadCount += new CoachingDataAccess(context).getNumUnreadMessagesFromCoach();
    }
    notificationCountTextView.setText(String.valueOf(unreadCount));
  }

  /**
   * Both chat items are built with no image, and the CalloutList is constructed anchored on the
   * count badge; the instance is not kept.
   */
  public void showGroupAndCoachChatCallout() {
    CalloutList.CalloutItem groupChatItem = new SimpleCalloutListItemBuilder(context)
        .hideImage()
        .withLabel(R.string.notification_center_group_chat)
        .withLaunchIntent(HomeActivityLauncher.getIntentToLaunchGroups(context, true))
        .build();
    CalloutList.CalloutItem coachChatItem = new SimpleCalloutListItemBuilder(context)
        .hideImage()
        .withLabel(R.string.notification_center_coach_chat)
        .withLaunchIntent(HomeActivityLauncher.getIntentToLaunchCoachMessage(context))
        .build();
    new CalloutList(context, notificationCountTextView, new CalloutList.CalloutItem[] {groupChatItem, coachChatItem});
  }
}
