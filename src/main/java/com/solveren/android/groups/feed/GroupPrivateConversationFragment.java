/*
 * Runs a private message conversation on top of UserMessagingFragment, tracking in-flight sends so
 * upload broadcasts can be matched to them. sendMessage appends an entry for each message and asks
 * GroupsDataController to upload it. Each success broadcast removes the earliest entry that has
 * not failed. Each error broadcast marks the earliest such entry failed and reports it through
 * onSendFail. The receiver is registered in onResume and unregistered in onPause, so broadcasts
 * sent while paused are not seen here.
 */
package com.solveren.android.groups.feed;

import android.os.Bundle;
import android.view.View;

import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.android.groups.GroupsNotificationController;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.messaging.MessageRowView;
import com.solveren.wlc.ui.messaging.UserMessagingFragment;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.UUID;

public class GroupPrivateConversationFragment extends UserMessagingFragment
        implements GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener,
        MessageRowView.OnFailedMessageClickListener {

    private FragmentContext context;
    private GroupsDataUpdateBroadcastReceiver receiver;
    private GroupsDataController dataController;
    /**
     * Sends in the order they were made; failed entries stay in the list until they are retried.
     * The capacity of 5 is only a starting size.
     */
    private ArrayList<UserMessageDecorator> pendingMessages;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);
        dataController = new GroupsDataController(context);
        receiver = new GroupsDataUpdateBroadcastReceiver(this);
        pendingMessages = new ArrayList<UserMessageDecorator>(5);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming also clears message notifications, since the conversation is now on screen.
        registerReceiver();

        GroupsNotificationController notifyController = new GroupsNotificationController(context);
        notifyController.clearMessageNotifications();
    }

    @Override
    public void onPause(){
        super.onPause();
        unregisterReceiver();
    }

    public void registerReceiver(){
        receiver.register(context);
    }

    @Override
    public void onGroupEvent(GroupsDataUpdateBroadcastReceiver.GroupDataType dataType, GroupsDataUpdateBroadcastReceiver.GroupEvent event) {
        // Only private-message events are handled; every other data type is ignored.
        if (dataType == GroupsDataUpdateBroadcastReceiver.GroupDataType.PRIVATE_MESSAGES) {
            // Remove pending message if it succeeds.
            if (event == GroupsDataUpdateBroadcastReceiver.GroupEvent.UPLOAD_COMPLETE_SUCCESS) {

                // Remove earliest pending message that has not failed.
                for (int i = 0; i < pendingMessages.size(); i++) {
                    // Failed entries are skipped because they wait for a retry, not for an upload
                    // result. For example, with [A failed, B, C] a success removes B and leaves
                    // [A, C].
                    if (!pendingMessages.get(i).hasFailed()) {
                        pendingMessages.remove(i);
                        break;
                    }
                }

                // Called on every success broadcast, even when no pending entry matched.
                onSendSuccess();
            }
            // If error, set the first pending message that hasn't failed yet to error state
            else if (event == GroupsDataUpdateBroadcastReceiver.GroupEvent.UPLOAD_COMPLETE_ERROR)   {
                // An empty list makes an error a no-op. The early return marks at most one entry
                // per broadcast: with [A failed, B, C], B is marked and passed to onSendFail.
                if (pendingMessages.size() > 0) {
                    // only need to find the first not failed message
                    for (UserMessageDecorator message: pendingMessages) {
                        if (!message.hasFailed()) {
                            message.setHasFailed(true);
                            onSendFail(message);
                            return;
                        }
                    }
                }
            }
        }
    }

    public void unregisterReceiver() {
        receiver.unregister(context);
    }

    @Override
    protected void sendMessage(UserMessage message) {
        // After the base class runs, the entry is queued before the upload starts, so a result
        // broadcast can always find it.
        super.sendMessage(message);

        // Add pending message at the end of the queue
        pendingMessages.add(new UserMessageDecorator(context, message));

        dataController.sendNewPrivateMessageToServer(message);
    }

    @Override
    protected MessageRowView.OnFailedMessageClickListener getOnFailedClickedListener() {
        // Returning this routes taps on failed rows to onFailedMessageClick.
        return this;
    }

    @Override
    protected boolean canSendImages() {
        return true;
    }

    @Override
    protected String getEmtpyListString() {
        return this.getContext().getString(R.string.groups_message_no_messages_yet);
    }

    @Override
    public void onFailedMessageClick(String message, UUID originalMessageUuid) {
        // On retry the retried message's failed entry is dropped, and sendMessage then appends a
        // fresh entry, so the retried message goes to the back of the queue.
        for (int i = 0; i < pendingMessages.size(); i++) {
            if (pendingMessages.get(i).getUuid().equals(originalMessageUuid)) {
                pendingMessages.remove(i);
                break;
            }
        }
        // Reusing the original UUID gives the resent message the same identity the failed row had.
        sendMessage(createUserMessage(message, originalMessageUuid));
    }

}
