/*
 * Turns a coach private-message push into either a feed update or a system notification.
 * `triggerUpdateAndNotify` stores the push and starts a background message refresh. On success, a
 * registered coach data listener gets the updated and new messages and no notification is shown.
 * Otherwise the coach profile is checked, and refreshed if it is missing. The notification is then
 * built from the stored message, or from generic text if the refresh fails. The `cloudMessage`
 * field is read when the callbacks run, not captured per call. Every notification uses one fixed
 * id, so a new one replaces the last and the static clear method removes it.
 */
package com.solveren.wlc.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.TaskStackBuilder;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.coaching.data.CoachingDataAccessCallback;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.solveren.wlc.notification.NotificationInfoBuilder;
import com.solveren.wlc.notification.NotificationUtils;
import com.solveren.wlc.privatemessage.model.CoachPrivateMessageCloudMessage;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;
import com.lorbebex.resources.R;

import java.util.List;

public class CoachNotificationController {

	/**
	 * `String.hashCode` is deterministic, so this id stays the same across runs and matches
	 * between showing and clearing.
	 */
	private static final int COACH_PRIVATE_MESSAGE_NOTIFICATION_ID
		= "CoachPrivateMessagesNotification".hashCode();

	private final Context context;

	private UserMessagesTable messageTable;
	/**
	 * Set by `triggerUpdateAndNotify`. The show methods read it later, so it must be assigned
	 * before any of them run.
	 */
	private CoachPrivateMessageCloudMessage cloudMessage;
	private CoachingDataAccess coachingDataAccess;

	public CoachNotificationController(Context context) {
		this.context = context;
		messageTable = new UserMessagesTable(context);
		coachingDataAccess = new CoachingDataAccess(context);
	}

	/**
	 * Nothing is shown on refresh failure. The refresh runs off the main thread, and its callbacks
	 * arrive on the main thread.
	 */
	public void triggerUpdateAndNotify(CoachPrivateMessageCloudMessage message) {
		cloudMessage = message;
		new MessagingDataAccess(context).refreshMessages(
			new MessagingDataAccess.RefreshMessagesCallback() {
				@Override
				public void onSuccess(
					List<MessagingFeedModel> updatedMessages,
					List<MessagingFeedModel> newMessages)
				{
					// if the feed is visible, let the feed know to update
					if (CoachingDataAccess.getCoachDataListener() != null) {
						CoachingDataAccess.getCoachDataListener().onPrivateMessagesUpdate(
							updatedMessages,
							newMessages
						);
						return;
					} else {
						getCoachAndShowPrivateMessageNotification();
					}
				}

				@Override
				public void onFailure() {
					// noop
				}
			}
		);
	}

	/**
	 * The profile is only checked here and never read. The notification text comes from the sender
	 * profile on the stored message.
	 */
	private void getCoachAndShowPrivateMessageNotification() {
		NoomProfile coachProfile = coachingDataAccess.getCoachProfile();
		if (coachProfile == null) {
			// don't have coach profile, before perform a profile refresh
			coachingDataAccess.refreshUserCoachData(new CoachingDataAccessCallback<NoomProfile>() {
				@Override
				public void handleSuccess(NoomProfile response) {
					// A null profile is handled the same as a failed refresh, which leads to the
					// generic notification.
					if (response == null) {
						handleFailure();
					} else {
						showCoachPrivateMessageNotificationWithMessage();
					}
				}

				@Override
				public void handleFailure() {
					String title = context.getString(R.string.coach_multiple_private_messages_notification_title_no_coach_profile_text);
					String body = context.getString(R.string.coach_multiple_private_messages_notification_body_no_coach_text);
					// The generic notification carries no icon URL.
					showCoachPrivateMessageNotification(title, body, null);
				}
			});
		} else {
			// we have a coach profile, but we still need the message that was sent
			// in order to get the avatar and the message text
			showCoachPrivateMessageNotificationWithMessage();
		}
	}

	/**
	 * If the table has no message with the push's UUID, nothing is shown at all. The title is
	 * formatted with the sender's name, and the sender's picture URL becomes the icon.
	 */
	private void showCoachPrivateMessageNotificationWithMessage() {
		UserMessage message = messageTable.getMessageWithUuid(cloudMessage.getMessageUuid());
		if (message != null) {
			UserMessageDecorator decoratedMessage = new UserMessageDecorator(context, message);

			String title = context.getString(
				R.string.coach_multiple_private_messages_notification_title_text,
				decoratedMessage.getFromProfile().name
			);
			String iconURL = decoratedMessage.getFromProfile().profilePictureURL;
			String body = decoratedMessage.getMessage();
			// A message with no text gets the image placeholder string as its body.
			if (decoratedMessage.getMessage() == null) {
				body = context.getString(R.string.coach_multiple_private_messages_notification_image);
			}

			showCoachPrivateMessageNotification(title, body, iconURL);
		}
	}

	private void showCoachPrivateMessageNotification(String title, String body, String iconURL) {
		NotificationInfoBuilder notificationInfoBuilder = new NotificationInfoBuilder();
		notificationInfoBuilder.id(COACH_PRIVATE_MESSAGE_NOTIFICATION_ID);
		notificationInfoBuilder.title(title);
		notificationInfoBuilder.intent(getPendingIntentForCoachPrivateMessages());
		notificationInfoBuilder.iconURL(iconURL);
		notificationInfoBuilder.body(body);
		NotificationUtils.showNotification(context, notificationInfoBuilder.createNotificationInfo());

		// The tracking event fires only after a notification has been shown, and it carries the
		// push payload as JSON.
		CoachBaseApi.eventTracker("coach_message_notification_shown").withInfo(cloudMessage.toJson()).send();
	}

	private PendingIntent getPendingIntentForCoachPrivateMessages() {
		// Builds the launch intent through a task stack, so that the coach message screen opens
		// with a back stack.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(HomeActivityLauncher.getIntentToLaunchCoachMessage(context));
		// Request code 0 with `FLAG_UPDATE_CURRENT` reuses any matching pending intent and
		// replaces its extras rather than creating a new one.
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void clearCoachPrivateMessageNotifications(Context context) {
		NotificationUtils.clearNotifications(context, COACH_PRIVATE_MESSAGE_NOTIFICATION_ID);
	}
}
