package com.solveren.android.groups.feed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

/**
 * Wires the send button under one post to upload a reply. The receiver is registered only while a
 * reply is in flight, and at most one reply is in flight at a time.
 */
public class ReplyController implements View.OnClickListener, GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener {

    private final GroupsDataController dataController;
    private GroupsDataUpdateBroadcastReceiver receiver;
    private final FragmentContext context;
    private final GroupPostDecorator post;
    private final EditText inputView; // The text input field
    private final ImageView sendButton; // The send button
    private boolean posting; // Whether a reply is currently being posted
    private Toast toast; // A toast for feedback on clicking send

    // Sets up the reply controller using the given group post inside of the given context
    public ReplyController(FragmentContext context, View containerView, GroupPostDecorator post) {
        this.context = context;
        this.post = post;
        dataController = new GroupsDataController(context);
        receiver = new GroupsDataUpdateBroadcastReceiver(this);
        toast = Toast.makeText(context, context.getString(R.string.posting_comment_feedback), Toast.LENGTH_SHORT);
        inputView = (EditText) containerView.findViewById(R.id.groups_feed_post_reply_input);
        sendButton = (ImageView) containerView.findViewById(R.id.groups_feed_post_reply_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps while an upload is pending are ignored, so a double tap sends one comment rather
        // than two.
        if(!posting) {
            submitReply();
        }
    }

    @Override
    public void onGroupEvent(GroupsDataUpdateBroadcastReceiver.GroupDataType type, GroupsDataUpdateBroadcastReceiver.GroupEvent event) {
        // Decide what to do based a group broadcast event that is received
        if (event == GroupsDataUpdateBroadcastReceiver.GroupEvent.UPLOAD_COMPLETE_SUCCESS) {
            // On both outcomes the receiver is unregistered and the flag reset. Without this, the
            // button would stay inert and later group events would still reach this controller.
            toast.cancel();
            clearInput();
            receiver.unregister(context);
            posting = false;
        } else if (event == GroupsDataUpdateBroadcastReceiver.GroupEvent.UPLOAD_COMPLETE_ERROR) {
            toast.cancel();
            // A dialog is not shown on a destroyed context. Cleanup below still runs, so the
            // button works again if the view is reused.
            if (!context.isDestroyed()) {
                SimpleDialog.createSimpleDialog(context)
                        .withTitle(R.string.groups_post_upload_error_header)
                        .withText(R.string.groups_post_upload_error_content)
                        .show();
            }
            receiver.unregister(context);
            posting = false;
        }
    }

    // Submits the user's reply underneath the post held by the controller. Registers for group data events,
    // so it clears the field when the comment is posted and notifies the user on errors.
    private void submitReply() {
        // Trimmed so that whitespace-only input sends nothing and leaves the controller idle.
        String message = inputView.getText().toString().trim();
        if(message.length() > 0) {
            posting = true;
            // Registered before the send starts, so the completion event cannot arrive before
            // anyone is listening.
            receiver.register(context);
            toast.show();
            dataController.sendNewUserCommentToServer(post.getId(), message);
        }
    }

    // Clears the input field
    private void clearInput() {
        InputMethodManager imm =
                (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before emptying the field, so the user sees the reply has gone.
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        inputView.setText("");
    }

}
