/*
 * Connects the messaging server API to the local message and comment tables. Read methods decorate
 * stored messages into feed models. `refreshMessages` fetches messages and comments newer than the
 * latest stored UUIDs on a background task, stores them, and posts decorated results to the main
 * thread. Posting a comment and marking messages as read go through asynchronous Retrofit
 * callbacks. The user's access code is read once at construction and identifies the user in server
 * calls.
 */
package com.solveren.wlc.messaging.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserMessageComment;
import com.solveren.wlc.messaging.data.net.MessagingApi;
import com.solveren.wlc.messaging.data.storage.UserMessageCommentsTable;
import com.solveren.wlc.messaging.data.storage.UserMessagesTable;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagingDataAccess {
	private MessagingApi messagingApi;

	private UserMessagesTable messagesTable;
	private UserMessageCommentsTable commentsTable;

	private String userAccessCode;
	private Context context;

	public MessagingDataAccess(Context context) {
		// Uses the shared `CoachBaseApi` messaging client. The second constructor accepts any
		// `MessagingApi` instead.
		this(context, CoachBaseApi.messaging());
	}

	public MessagingDataAccess(Context context, MessagingApi messagingApi) {
		this.messagingApi = messagingApi;
		messagesTable = new UserMessagesTable(context);
		commentsTable = new UserMessageCommentsTable(context);

		this.context = context;
		// Read only once, so a later change to the stored access code is not seen by this
		// instance.
		userAccessCode = new AccessCodeSettings(context).getAccessCode();
	}


	public List<MessagingFeedModel> getMessagesWith(String withAccessCode) {
		List<UserMessage> messages = messagesTable.getMessagesWith(withAccessCode);
		return UserMessageDecorator.decorateMessages(context, messages);
	}

	public void refreshMessages(final RefreshMessagesCallback callback) {
		// A null filter means results are not filtered by access code.
		refreshMessages(callback, null);
	}

	public void refreshMessages(final RefreshMessagesCallback callback, final String filterAccessCode) {
		// Bound to the main looper, so both callbacks run on the main thread even though the work
		// runs elsewhere.
		final Handler threadHandler = new Handler(Looper.getMainLooper());

		Runnable runTask = new Runnable() {
			@Override
			public void run() {
				try {
					// Sync is incremental: only messages after the newest stored UUID are
					// requested.
					UUID lastMessageUuid = messagesTable.getLatestUUID();
					List<UserMessage> newMessages = messagingApi.getUserMessagesAfterUUID(userAccessCode, lastMessageUuid, null);

					// drop null entries from the server response
					Iterator<UserMessage> iter = newMessages.listIterator();
					// This step must come before the insert and the filter, because both
					// dereference each entry.
					while (iter.hasNext()) {
						UserMessage msg = iter.next();
						if (msg == null) {
							iter.remove();
						}
					}

					UUID lastCommentUuid = commentsTable.getLatestUUID();
					List<UserMessageComment> newComments = messagingApi.getUserMessageCommentsAfterUUID(userAccessCode, lastCommentUuid, null);
					// Both network calls finish before any insert. A `RetrofitError` from either
					// one therefore leaves both tables unchanged.
					commentsTable.insertComments(newComments);

					messagesTable.insertNewMessages(newMessages);

					List<UUID> uuids = new ArrayList<>(newComments.size());
					for (UserMessageComment comment : newComments) {
						uuids.add(comment.getUserMessageUuid());
					}
					// This lookup runs after both inserts, so a comment on a message that arrived
					// in this same refresh still finds that message. With three new comments on
					// two messages, `uuids` holds three entries.
					List<UserMessage> updatedMessages = messagesTable.getMessageWithUuids(uuids);

					List<UserMessage> finalUpdatedMessages;
					List<UserMessage> finalNewMessages;
					// For example, with the filter "A", a message from "A" to "B" is kept and one
					// from "B" to "C" is dropped.
					if (filterAccessCode != null) {
						finalUpdatedMessages = filterMessagesForAccessCodes(updatedMessages, filterAccessCode);
						finalNewMessages = filterMessagesForAccessCodes(newMessages, filterAccessCode);
					} else {
						finalUpdatedMessages = updatedMessages;
						finalNewMessages = newMessages;
					}

					// With a null callback the data is still fetched and stored, and no one is
					// told.
					if (callback != null) {
						threadHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(UserMessageDecorator.decorateMessages(context, finalUpdatedMessages),
										UserMessageDecorator.decorateMessages(context, finalNewMessages));
							}
						});
					}

				} catch (RetrofitError e) {
					if (callback != null) {
						threadHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure();
							}
						});
					}
				}
			}
		};

		// Returns at once, because the work runs on the parallel async executor.
		NoomAsyncTask.simpleExecuteInParallel(context, runTask);
	}


	/**
	 * `callback` is called without a null check, so it must be non-null. The parent message must
	 * already be stored, because its sender's access code addresses the request. The comment is
	 * not written to the local table here.
	 */
	public void sendMessageComment(final UserMessageComment comment, final MessagingDataAccessCallback<Void> callback) {
		Callback<UserMessageComment> sendCommentCallback = new Callback<UserMessageComment>() {
			@Override
			public void success(UserMessageComment messageComment, Response response) {
				callback.handleSuccess(null);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.handleFailure();
			}
		};

		UserMessage message = messagesTable.getMessageWithUuid(comment.getUserMessageUuid());
		messagingApi.postMessageComment(message.getFromAccessCode(), comment.getUserMessageUuid().toString(), comment.getUuid().toString(), comment.getFromAccessCode(), comment.getMessage(), sendCommentCallback);
	}

	/**
	 * The local read flag changes only after the server reports success. A failure leaves local
	 * state untouched.
	 */
	public void markMessagesAsReadWith(final String withAccessCode) {
		Callback<Boolean> markMessageAsReadCallback = new Callback<Boolean>() {
			@Override
			public void success(Boolean success, Response response) {
				messagesTable.markAsReadWith(withAccessCode);
			}

			@Override
			public void failure(RetrofitError error) {
				// noop
			}
		};

		messagingApi.markMessageAsRead(userAccessCode, withAccessCode, markMessageAsReadCallback);
	}

	public UserMessageDecorator getMessageWithUuid(UUID uuid) {
		return UserMessageDecorator.decorateMessage(context, messagesTable.getMessageWithUuid(uuid));
	}

	public List<MessagingFeedModel> getMessagesFromUuidWith(String withAccessCode, UUID fromUuid) {
		List<UserMessage> messages = messagesTable.getMessagesFromUuidWith(withAccessCode, fromUuid);
		return UserMessageDecorator.decorateMessages(context, messages);
	}

	public boolean hasMessagesWith (String withAccessCode) {
		// Loads the whole conversation only to test whether it is empty.
		return messagesTable.getMessagesWith(withAccessCode).size() > 0;
	}

	/**
	 * Calls `equals` on the filter code, so messages with null access codes are simply dropped.
	 * The input list is not modified.
	 */
	private List<UserMessage> filterMessagesForAccessCodes(List<UserMessage> messages, String withAccessCode) {
		List<UserMessage> filteredMessages = new ArrayList<>();
		for (UserMessage message : messages) {
			if (withAccessCode.equals(message.getFromAccessCode()) || withAccessCode.equals(message.getToAccessCode())) {
				filteredMessages.add(message);
			}
		}
		return filteredMessages;
	}

	/**
	 * `refreshMessages` invokes both methods on the main thread.
	 */
	public interface RefreshMessagesCallback {
		public void onSuccess(List<MessagingFeedModel> updatedMessages, List<MessagingFeedModel> newMessages);
		public void onFailure();
	}
}
