/*
 * Turns a groups cloud message into a system notification. triggerUpdateAndNotify stores the
 * message in a field that every later step reads, then takes one of two paths: private messages
 * refresh the message store and notify from its callback, while every other event registers the
 * broadcast receiver and starts a background feed download. A successful download either refreshes
 * groups data first (new member, new membership), ending in onGroupsDataRefreshComplete, or
 * records the post and shows a feed notification. Each show method fills the shared
 * notificationInfoBuilder and ends in showNotification, and shouldShowNotification is checked
 * again in each callback before anything is posted.
 */
package com.solveren.android.groups;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.GroupExpandedPostViewActivity;
import com.solveren.android.groups.feed.GroupMemberListActivity;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.android.groups.model.GroupsNotificationTable;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.GroupsCloudMessage;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.solveren.wlc.notification.NotificationInfo;
import com.solveren.wlc.notification.NotificationInfoBuilder;
import com.solveren.wlc.notification.NotificationUtils;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.common.PrivateConversationActivity;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class GroupsNotificationController implements GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener, NoomGroupsDataRefresher.GroupsDataRefreshListener {

    /**
     * Callback fired after a post notification row is inserted into the notification table;
     * registrations are static, so they span every controller instance and stay until removed.
     */
    public static interface GroupNotificationListener {
        public void onGroupNotificationUpdate();
    }

    /**
     * One notification id per kind, taken from String.hashCode, whose result the language fixes
     * for a given string, so the ids are the same across process restarts and each clear method
     * cancels exactly what the matching show method posted.
     */
    private final static int FEED_NOTIFICATION_ID = "GroupsNotification".hashCode();
    private final static int GROUPS_PRIVATE_MESSAGE_NOTIFICATION_ID = "GroupsPrivateMessagesNotification".hashCode();
    private final static int NEW_MEMBER_NOTIFICATION_ID = "GroupsNewMemberNotification".hashCode();
    private final static int NEW_GROUP_NOTIFICATION_ID = "GroupsNewGroupNotification".hashCode();

    private final Context context;
    /**
     * Shared by every show method: subText is set once in the constructor, and each notification
     * sets its own id, title, body and intent (and icon where it has one) before showNotification
     * builds it.
     */
    private final NotificationInfoBuilder notificationInfoBuilder;
    private final GroupsNotificationSettings groupsNotificationSettings;

    /**
     * Static, so a listener registered from any screen hears updates from any controller instance;
     * addNotificationToDB walks it on whatever thread that method runs on.
     */
    private static List<GroupNotificationListener> listeners = new ArrayList<GroupNotificationListener>();

    /**
     * Event being processed; set by triggerUpdateAndNotify and read directly by every callback
     * rather than passed along, so the callbacks act on the most recent message given to this
     * instance.
     */
    private GroupsCloudMessage cloudMessage;
    private GroupsFeedTable feedTable;
    private UserMessagesTable messagesTable;
    private NoomGroupsLocalSettings localSettings;
    private GroupsDataUpdateBroadcastReceiver receiver;
    private GroupsDataController feedController;
    private final GroupsNotificationTable notificationTable;

    public GroupsNotificationController(Context context) {
        this.context = context;
        feedTable = new GroupsFeedTable(context);
        localSettings = new NoomGroupsLocalSettings(context);
        receiver = new GroupsDataUpdateBroadcastReceiver(this);
        feedController = new GroupsDataController(context);
        groupsNotificationSettings = new GroupsNotificationSettings(context);
        notificationTable = new GroupsNotificationTable(context);
        messagesTable = new UserMessagesTable(context);
        notificationInfoBuilder = new NotificationInfoBuilder();
        notificationInfoBuilder.subText(context.getResources().getString(R.string.groups_post_notification_subtext));
    }

    public static void addGroupNotificationListener(GroupNotificationListener listener) {
        listeners.add(listener);
    }

    public static void removeGroupNotificationListener(GroupNotificationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Must be the first call on an instance, because it sets cloudMessage, which every later step
     * dereferences. PRIVATE_MESSAGE skips the feed entirely and decides inside the refresh
     * callback; a refresh failure shows nothing.
     */
    public void triggerUpdateAndNotify(GroupsCloudMessage cloudMessage) {
        this.cloudMessage = cloudMessage;
        switch (cloudMessage.getEvent()) {
            case PRIVATE_MESSAGE:
                new MessagingDataAccess(context).refreshMessages(new MessagingDataAccess.RefreshMessagesCallback() {
                    @Override
                    public void onSuccess(
                            List<MessagingFeedModel> updatedMessages,
                            List<MessagingFeedModel> newMessages) {
                        if (shouldShowNotification()) {
                            showPrivateMessagesNotification();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                break;
            default:
                // Registered before the update starts so the download-complete broadcast cannot be
                // missed. It is unregistered when the download completes, with success or error.
                receiver.register(context);
                feedController.backgroundFeedUpdate();
                break;
        }
    }

    /**
     * Runs after the feed download succeeded, so the post named by the event id can be read from
     * feedTable. Membership events need fresh groups data before the member or group can be
     * described, so they defer to onGroupsDataRefreshComplete; all others insert the notification
     * row before showing it. The receiver is unregistered in every case, including when
     * shouldShowNotification is false.
     */
    private void onFeedDownloadCompleteSuccess() {
        if (shouldShowNotification()) {
            switch (cloudMessage.getEvent()) {
                case NEW_MEMBER:
                case NEW_MEMBERSHIP:
                    new NoomGroupsDataRefresher(context).refreshGroupsData(GroupsNotificationController.this);
                    break;
                default:
                    addNotificationToDB();
                    showFeedNotification();
                    break;
            }
        }
        receiver.unregister(context);
    }

    @Override
    public void onGroupEvent(GroupsDataUpdateBroadcastReceiver.GroupDataType dataType, GroupsDataUpdateBroadcastReceiver.GroupEvent event) {
        // Only a successful feed download leads on. A failed one ends here and shows nothing;
        // every other broadcast is ignored.
        if (dataType == GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED && event == GroupsDataUpdateBroadcastReceiver.GroupEvent.DOWNLOAD_COMPLETE_SUCCESS) {
            onFeedDownloadCompleteSuccess();
        } else if (dataType == GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED && event == GroupsDataUpdateBroadcastReceiver.GroupEvent.DOWNLOAD_COMPLETE_ERROR) {
            receiver.unregister(context);
        }
    }

    /**
     * Second half of the NEW_MEMBER and NEW_MEMBERSHIP path started in
     * onFeedDownloadCompleteSuccess. shouldShowNotification is checked again here; for any other
     * event the switch matches nothing and no notification is shown.
     */
    @Override
    public void onGroupsDataRefreshComplete() {
        if (shouldShowNotification()) {

            switch (cloudMessage.getEvent()) {
                case NEW_MEMBER:
                    showNewMemberNotification();
                    break;
                case NEW_MEMBERSHIP:
                    showNewGroupNotification();
                    break;
            }
        }
    }

    public void clearNewGroupNotifications() {
        NotificationUtils.clearNotifications(context, NEW_GROUP_NOTIFICATION_ID);
    }

    /**
     * Resets the counter to 0 alongside cancelling the notification and marking rows read, so the
     * next feed notification counts from 1 again (see getUnreadCount).
     */
    public void clearFeedNotifications() {
        NotificationUtils.clearNotifications(context, FEED_NOTIFICATION_ID);
        localSettings.setUnreadNotificationsCounter(0);
        notificationTable.markAllNotificationsRead();
    }

    public void clearMessageNotifications() {
        NotificationUtils.clearNotifications(context, GROUPS_PRIVATE_MESSAGE_NOTIFICATION_ID);
    }

    public void clearNewMemberNotifications() {
        NotificationUtils.clearNotifications(context, NEW_MEMBER_NOTIFICATION_ID);
    }

    /**
     * The post is looked up by the message's event id; if the feed download did not store it, no
     * row is inserted and listeners are not told.
     */
    private void addNotificationToDB() {
        GroupPostDecorator post = feedTable.getPostById(cloudMessage.getEventId());
        if (post != null) {
            notificationTable.insertNotificationFromGCM(post, cloudMessage);
            for (GroupNotificationListener listener : listeners) {
                listener.onGroupNotificationUpdate();
            }
        }
    }

    /**
     * Builds the feed notification from the post named by the event id; when that post is missing
     * nothing is shown and the counter is untouched. The builder gets the stored counter plus one,
     * and the counter itself is raised only afterwards: with 2 stored, the notification shows 3
     * and the counter becomes 3.
     */
    private void showFeedNotification() {
        notificationInfoBuilder.id(FEED_NOTIFICATION_ID).unreadCount(getUnreadCount());
        ProfileDataAccess profileAccess = new ProfileDataAccess(context);
        GroupPostDecorator post = feedTable.getPostById(cloudMessage.getEventId());
        if (post != null) {
            // Every feed event opens the same post view, whatever its event type.
            notificationInfoBuilder.intent(getPendingIntentForGroupPosts(post.getId()));
            switch (cloudMessage.getEvent()) {
                case POST:
                    notificationInfoBuilder.iconURL(post.getPostedByProfileImageURL());
                    // A POST with text uses the author's name and message. A post without text
                    // gets a generic title and a format naming the author, and only when it
                    // carries an image; for other post types, or no image, this branch sets no
                    // title or body.
                    if (!StringUtils.isEmpty(post.getMessage())) {
                        notificationInfoBuilder
                                .title(post.getPostedByName())
                                .body(post.getMessage());
                    } else {
                        switch (post.getType()) {
                            case AUTO_POST_FOOD:
                                if (!StringUtils.isEmpty(post.getImageURL())) {
                                    notificationInfoBuilder.title(context.getString(R.string.groups_notification_default_title))
                                            .body(context.getString(
                                                    R.string.groups_post_meal_notification_title_format,
                                                    post.getPostedByName()));
                                }
                                break;
                            case MESSAGE:
                                if (!StringUtils.isEmpty(post.getImageURL())) {
                                    notificationInfoBuilder.title(context.getString(R.string.groups_notification_default_title))
                                            .body(context.getString(
                                                    R.string.groups_post_notification_title_format_picture,
                                                    post.getPostedByName()));
                                }
                                break;
                        }
                    }
                    break;
                // The commenter is identified by the message's access code, not by the post's
                // author, and the body is that user's latest comment on the post.
                case COMMENT:
                    notificationInfoBuilder.title(profileAccess.getNameFromAccessCode(cloudMessage.getAccessCode()))
                            .iconURL(profileAccess.getProfilePictureURLFromAccessCode(cloudMessage.getAccessCode()))
                            .body(post.getLastCommentByAccessCode(cloudMessage.getAccessCode()));
                    break;
                case HEART:
                    // shouldShowNotification lets HEART through only for the user's own posts, so
                    // this check normally matches; the body names the person who gave the heart.
                    if (post.postIsFromMe()) {
                        notificationInfoBuilder.title(context.getString(R.string.groups_notification_default_title))
                            .iconURL(profileAccess.getProfilePictureURLFromAccessCode(cloudMessage.getAccessCode()))
                            .body(context.getString(R.string.groups_heart_notification_format_your,
                                profileAccess.getNameFromAccessCode(cloudMessage.getAccessCode())));
                    }
                    break;
                case COMMENT_HEART:
                    notificationInfoBuilder.title(context.getString(R.string.groups_notification_default_title))
                        .iconURL(profileAccess.getProfilePictureURLFromAccessCode(cloudMessage.getAccessCode()));

                    String name = profileAccess.getNameFromAccessCode(cloudMessage.getAccessCode());
                    // The wording depends on whose post it is: on the user's own post only the
                    // hearting user is named, otherwise the post author is named as well.
                    if(post.postIsFromMe()){
                        notificationInfoBuilder.body(context.getString(R.string.groups_comment_heart_notification_format_your,
                                name));
                    } else {
                        notificationInfoBuilder.body(context.getString(R.string.groups_comment_heart_notification_format,
                                name, post.getPostedByName()));
                    }
                    break;
                default:
                    break;
            }

            // showNotification may still post nothing if title or body is empty, but the counter
            // below is raised whenever the post was found.
            showNotification();
            localSettings.setUnreadNotificationsCounter(localSettings.getUnreadNotificationsCounter() + 1);
        }
    }

    /**
     * Reads unread messages and the total unread count from group members separately; the first
     * message supplies the sender details. With exactly 1 unread, the notification names the
     * sender, quotes the message and opens that conversation; with any other total, e.g. 4, it
     * shows a generic title with 4 formatted into the body and opens the member list. When the
     * unread list is empty nothing is shown, whatever the total.
     */
    private void showPrivateMessagesNotification() {
        List<MessagingFeedModel> messages = UserMessageDecorator.decorateMessages(context,
                messagesTable.getUnreadMessages(2));
        int totalUnreadMessages = messagesTable.getNumUnreadMessagesFromGroupMembers();
        if (!messages.isEmpty()) {
            UserMessageDecorator message = (UserMessageDecorator) messages.get(0);
            notificationInfoBuilder.id(GROUPS_PRIVATE_MESSAGE_NOTIFICATION_ID);
            if (totalUnreadMessages == 1) {
                notificationInfoBuilder.title(message.getFromProfile().name);
                notificationInfoBuilder.body(message.getMessage());
                notificationInfoBuilder.intent(getPendingIntentForPrivateMessages(message.getFromAccessCode()));
                String iconURL = message.getFromProfile().profilePictureURL;
                // Falls back to the profile store when the decorated sender profile carries no
                // picture URL.
                if (iconURL == null) {
                    ProfileDataAccess profileAccess = new ProfileDataAccess(context);
                    iconURL = profileAccess.getProfilePictureURLFromAccessCode(message.getFromAccessCode());
                }
                notificationInfoBuilder.iconURL(iconURL);
            } else {
                notificationInfoBuilder.title(context.getString(R.string.groups_notification_default_title));
                notificationInfoBuilder.body(context.getString(R.string.groups_private_messages_notification_text, totalUnreadMessages));
                notificationInfoBuilder.intent(getPendingIntentForPrivateMessages());
            }
            showNotification();
        }

    }

    /**
     * Needs the feed download to have stored the post named by the event id; without it no
     * notification is shown. The member is the profile for the message's access code: its name
     * goes into the body and its picture becomes the icon.
     */
    private void showNewMemberNotification() {
        ProfileDataAccess profileDataAccess = new ProfileDataAccess(context);
        NoomProfile memberProfile = profileDataAccess.getNoomProfileOrDefault(cloudMessage.getAccessCode());
        GroupPostDecorator post = feedTable.getPostById(cloudMessage.getEventId());
        if (post != null) {
            notificationInfoBuilder.id(NEW_MEMBER_NOTIFICATION_ID)
                .intent(getPendingIntentForGroupPosts(post.getId()))
                .title(context.getString(R.string.groups_notification_default_title))
                .body(context.getString(R.string.groups_new_member_notification_ticker, memberProfile.name))
                .iconURL(memberProfile.profilePictureURL);
            showNotification();
        }
    }

    /**
     * Depends on no post: it opens the groups feed and uses fixed strings for title and body.
     */
    private void showNewGroupNotification() {
         notificationInfoBuilder.id(NEW_GROUP_NOTIFICATION_ID)
            .intent(getPendingIntentForFeed())
            .title(context.getString(R.string.groups_notification_default_title))
            .body(context.getString(R.string.groups_membership_notification_header));
         showNotification();
    }

    /**
     * Single exit for every notification: it posts, and sends the tracking event with the whole
     * cloud message as JSON, only when both title and body are non-empty.
     */
    private void showNotification() {
        NotificationInfo notificationInfo = notificationInfoBuilder.createNotificationInfo();

        if (!StringUtils.isEmpty(notificationInfo.getTitle())
                && !StringUtils.isEmpty(notificationInfo.getBody())) {

            CoachBaseApi.eventTracker("groups_notification_shown")
                .withInfo(cloudMessage.toJson())
                .send();

            NotificationUtils.showNotification(context, notificationInfo);
        }
    }

    /**
     * The plus one counts the notification about to be shown, since the stored counter is raised
     * only after showNotification.
     */
    private int getUnreadCount() {
        return localSettings.getUnreadNotificationsCounter() + 1;
    }

    /**
     * Gate shared by every path. The master toggle and the groups experiment check must both pass;
     * then POST needs alertOnPosts, COMMENT needs alertOnComments, and PRIVATE_MESSAGE,
     * NEW_MEMBER, COMMENT_HEART and NEW_MEMBERSHIP always pass.
     */
    private boolean shouldShowNotification() {
        if (groupsNotificationSettings.showNotifications()
                && ExperimentDataHelper.canSeeGroups(context)) {
            if ((cloudMessage.getEvent() == GroupsCloudMessage.Event.POST && groupsNotificationSettings.alertOnPosts())
                    || (cloudMessage.getEvent() == GroupsCloudMessage.Event.COMMENT && groupsNotificationSettings.alertOnComments())
                    || cloudMessage.getEvent() == GroupsCloudMessage.Event.PRIVATE_MESSAGE
                    || cloudMessage.getEvent() == GroupsCloudMessage.Event.NEW_MEMBER
                    || cloudMessage.getEvent() == GroupsCloudMessage.Event.COMMENT_HEART
                    || cloudMessage.getEvent() == GroupsCloudMessage.Event.NEW_MEMBERSHIP) {
                return true;
            }

            // Any other event is shown only when it concerns the user's own post
            GroupPostDecorator post = feedTable.getPostById(cloudMessage.getEventId());
            // This covers HEART and also POST or COMMENT with their alert turned off: a POST with
            // alertOnPosts false still passes when postIsFromMe is true, and a missing post fails.
            if (post != null && post.postIsFromMe()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT: a matching pending intent already held by the
     * system is reused with its extras replaced rather than a new one created.
     */
    private PendingIntent getPendingIntentForFeed() {
        Intent feedIntent = HomeActivityLauncher.getIntentToLaunchGroups(context, true);

        return PendingIntent.getActivity(context, 0, feedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The back stack puts the groups home under the post view, so Back from the post lands in
     * groups. With request code 0 and FLAG_UPDATE_CURRENT, a newer POSTID replaces the extra of an
     * earlier matching pending intent.
     */
    private PendingIntent getPendingIntentForGroupPosts(int postId) {
        Intent postIntent = new Intent(context, GroupExpandedPostViewActivity.class);
        postIntent.putExtra("POSTID", postId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(HomeActivityLauncher.getIntentToLaunchGroups(context, true));
        stackBuilder.addNextIntent(postIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Multi-message target: groups home with the member list on top.
     */
    private PendingIntent getPendingIntentForPrivateMessages() {
        Intent messagesIntent = new Intent(context, GroupMemberListActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(HomeActivityLauncher.getIntentToLaunchGroups(context, true));
        stackBuilder.addNextIntent(messagesIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Single-sender target with three levels, so Back from the conversation returns to the member
     * list and then to groups home; the sender's access code travels as the
     * CONVERSATION_WITH_ACCESS_CODE extra.
     */
    private PendingIntent getPendingIntentForPrivateMessages(String accessCode) {
        Intent messagesIntent = new Intent(context, PrivateConversationActivity.class);
        messagesIntent.putExtra(PrivateConversationActivity.CONVERSATION_WITH_ACCESS_CODE, accessCode);

        Intent overviewIntent = new Intent(context, GroupMemberListActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(HomeActivityLauncher.getIntentToLaunchGroups(context, true));
        stackBuilder.addNextIntent(overviewIntent);
        stackBuilder.addNextIntent(messagesIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
