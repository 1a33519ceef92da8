/*
 * Shows a single post and its comments, and lets the user add comments to it. On view creation it
 * loads the post by the UUID argument and binds the meal header; each resume rebuilds the list
 * from storage. A comment sent from the footer, or retried after a failed send, is shown at once
 * as pending, tracked in pendingMessages and sent through messagingDataAccess. When new messages
 * arrive, updateAdapter reloads the post and passes on only the stored comments whose UUIDs are
 * still pending, then stops tracking them.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserMessageComment;
import com.solveren.wlc.messaging.data.MessagingDataAccessCallback;
import com.solveren.wlc.messaging.decorators.UserMealMessageDecorator;
import com.solveren.wlc.messaging.decorators.UserMessageCommentDecorator;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

/**
 * Displays the expanded view of a mealMessage.
 */
public class MessageExpandedPostViewFragment extends UserMessagingFragment implements MessageFooterController.OnSendClickedListener, MessageRowView.OnFailedMessageClickListener{

    /**
     * Reloaded from messagingDataAccess on every resume and update, so it reflects the stored
     * comments.
     */
    private UserMessageDecorator originalMessage;

    // each key is the UUID of the wrapped userMessageComment so we can find comments to remove
    private Map<UUID, UserMessageCommentDecorator> pendingMessages;

    private MealPostExpandedHeaderView header;

    private FragmentContext context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_expanded_post_layout, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);
        context.setTitle(R.string.meal_message_expanded_post_title);
        // LinkedHashMap keeps pending comments in the order they were added.
        pendingMessages = new LinkedHashMap<UUID, UserMessageCommentDecorator>(5);
        footerController.setOnSendClickedListener(this);
        // Parses the argument the hosting activity stores under MESSAGE_UUID.
        UUID messageId = UUID.fromString(getArguments().getString("message_uuid"));
        originalMessage = messagingDataAccess.getMessageWithUuid(messageId);
        
        // getHeaderView creates the header on first use, so this call makes sure it exists; the
        // cast requires the post to be a meal message.
        if (getHeaderView(context) != null) {
            header.setData((UserMealMessageDecorator) originalMessage);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up comments stored while the fragment was in the
        // background.
        initDataSet();
    }

    @Override
    public void onSendClicked(int buttonId, String replyText) {
        if (buttonId == MessageFooterController.FOOTER_CONTROLLER_MESSAGE_SEND_BUTTON_ID) {
            // Only the send button is handled; a new random UUID identifies the comment.
            addMessageComment(replyText, UUID.randomUUID());
        }
    }

    @Override
    protected void sendMessage(UserMessage message) {
        // No message.
    }

    @Override
    protected MessageRowView.OnFailedMessageClickListener getOnFailedClickedListener() {
        return this;
    }

    protected void sendMessageComment(final UserMessageComment userMessageComment) {
        MessagingDataAccessCallback<Void> callback = new MessagingDataAccessCallback<Void>() {
            @Override
            public void handleSuccess(Void response) {
                MessageExpandedPostViewFragment.this.onSendSuccess();
            }
            
            @Override
            public void handleFailure() {
                // On failure, a fresh decorator for the same comment is handed to onSendFail,
                // keeping its UUID so a retry can reuse it.
                MessageExpandedPostViewFragment.this.onSendFail(new UserMessageCommentDecorator(context, userMessageComment));
            }
        };
        MessageExpandedPostViewFragment.this.messagingDataAccess.sendMessageComment(userMessageComment, callback);
    }
    
    @Override
    protected void onNewMessagesReceived(List<MessagingFeedModel> truncatedList, List<MessagingFeedModel> newMessages) {
        // Ignores the lists passed in and rebuilds its own from storage.
        updateAdapter();
    }
    
    private void initDataSet() {
        // Builds the full list with the post first and its comments after, and passes an empty
        // truncated list.
        originalMessage = messagingDataAccess.getMessageWithUuid(originalMessage.getUuid());
        List<MessagingFeedModel> list = new ArrayList<MessagingFeedModel>(originalMessage.getComments().size() + 1);
        list.add(UserMessageDecorator.toBaseDecorator(context, originalMessage));
        list.addAll(originalMessage.getComments());
        super.onNewMessagesReceived(new ArrayList<MessagingFeedModel>(0), list);
    }

    protected void updateAdapter() {
        // Example: if A and B are pending and storage holds A and C, only A is passed on and B
        // stays pending.
        originalMessage = messagingDataAccess.getMessageWithUuid(originalMessage.getUuid());
        List<MessagingFeedModel> newData = new ArrayList<MessagingFeedModel>(originalMessage.getComments().size() + 1);
        ListIterator<UserMessageCommentDecorator> iterator = originalMessage.getComments().listIterator();
        // Replace pending comments with their stored versions
        while (iterator.hasNext()) {
            MessagingFeedModel messagingFeedModel = iterator.next();
            if (pendingMessages.containsKey(messagingFeedModel.getUuid())) {
                newData.add(messagingFeedModel);
                pendingMessages.remove(messagingFeedModel.getUuid());
            }
        }
        super.onNewMessagesReceived(new ArrayList<MessagingFeedModel>(0), newData);
    }

    @Override
    protected View getHeaderView(Context context) {
        // Created lazily so onViewCreated and the base class share one header instance.
        if (header == null) {
            header = new MealPostExpandedHeaderView(context);
        }
        return header;
    }

    @Override
    protected boolean canSendImages() {
        return false;
    }

    @Override
    protected String getEmtpyListString() {
        return "";
    }

    @Override
    public void onFailedMessageClick(String text, UUID uuid) {
        // Retrying reuses the failed comment's UUID, so its pending entry is replaced rather than
        // duplicated.
        addMessageComment(text, uuid);
    }

    private void addMessageComment(String text, UUID uuid) {
        // The comment is built for the current post, with the inherited userAccessCode and the
        // current time.
        UserMessageComment userMessageComment = new UserMessageComment(uuid, originalMessage.getUuid(), userAccessCode,
                text, false, Calendar.getInstance());
        UserMessageCommentDecorator pendingComment = new UserMessageCommentDecorator(context, userMessageComment);
        // Removing before putting moves a retried comment to the end of the LinkedHashMap order; a
        // plain put on an existing key would keep its old position.
        if (pendingMessages.containsKey(uuid)) {
            pendingMessages.remove(uuid);
        }
        pendingMessages.put(pendingComment.getUuid(), pendingComment);
        // The comment is shown as pending before the send starts, so it appears even if the send
        // fails at once.
        addPendingMessage(pendingComment);
        sendMessageComment(userMessageComment);
    }
}
