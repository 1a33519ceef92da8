/*
 * Composes a group feed post with optional text and an optional picture. A picture chosen through
 * PictureButtonController arrives in onActivityResult, is downsampled to a temp file and
 * previewed. Posting with a picture uploads it first and sends the text with the uploaded path in
 * onPictureUploaded; a text-only post is sent directly. sendPost registers the result receiver and
 * sets the posting flag, which blocks duplicate sends until success finishes the activity or an
 * error shows a dialog. The temp file is deleted when the user removes the picture or the fragment
 * is destroyed.
 */
package com.solveren.android.groups.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solveren.android.groups.FragmentPictureController;
import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.ImageUtils;
import com.lorbebex.resources.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GroupWritePostFragment extends BaseFragment implements View.OnClickListener,
        GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener, PictureButtonController.OnPictureUploadedListener {

    private FragmentContext context;
    private GroupsDataUpdateBroadcastReceiver receiver;
    /**
     * Created once so the error path can cancel the same toast that sendPost showed.
     */
    private Toast toast;
    private EditText messageInputView;

    private PictureButtonController pictureButtonController;
    private View pictureLayoutView;
    private ImageView cameraButton;
    private ImageView imagePreview;
    /**
     * Downsampled temp copy of the chosen picture; null means no picture is attached.
     */
    private File imageFile;

    /**
     * True from sendPost until the upload result arrives; blocks a second post while one is in
     * flight.
     */
    private boolean posting;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_feed_new_post_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);
        receiver = new GroupsDataUpdateBroadcastReceiver(this);

        toast = Toast.makeText(context, context.getString(R.string.posting_post_feedback), Toast.LENGTH_SHORT);

        messageInputView = (EditText)view.findViewById(R.id.message_input);
        showKeyboard(true);

        pictureButtonController = new PictureButtonController(this, savedInstanceState);
        pictureButtonController.setOnPictureUploadedListener(this);

        // Initialize picture preview view
        pictureLayoutView = view.findViewById(R.id.groups_picture_layout_view);
        cameraButton = (ImageView)view.findViewById(R.id.groups_feed_post_picture);
        imagePreview = (ImageView)view.findViewById(R.id.groups_picture_preview);
        imageFile = null;

        view.findViewById(R.id.groups_feed_post_message).setOnClickListener(this);
        view.findViewById(R.id.groups_feed_post_picture).setOnClickListener(this);
        view.findViewById(R.id.groups_remove_picture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.groups_feed_post_message) {
            // Send message if either text or image info exist
            String message = messageInputView.getText().toString().trim();
            // A picture takes priority and may be posted with empty text. Text is trimmed, so
            // whitespace alone with no picture sends nothing.
            if (imageFile != null) {
                showKeyboard(false);
                // The upload result comes back through onPictureUploaded, which then sends the
                // post.
                pictureButtonController.uploadPicture(imageFile);
            }
            else if (message.length() > 0) {
                sendPost(message, null);
            }
        }
        else if (viewId == R.id.groups_feed_post_picture) {
            showKeyboard(false);
            pictureButtonController.onClick();
        }
        else if (viewId == R.id.groups_remove_picture) {
            showDeleteImageConfirmationDialog();
        }
    }

    private void showDeleteImageConfirmationDialog() {
        SimpleDialog alert = SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.groups_delete_photo_confirm_header)
                .withText(R.string.groups_delete_photo_confirm_body)
                .withPositiveButton(R.string.groups_delete_photo_confirm_button_text)
                .withNegativeButton(R.string.simple_dialog_cancel)
                .withOnClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the positive button removes the picture; cancel keeps it and its
                        // file.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Update UI layout
                            pictureLayoutView.setVisibility(View.GONE);
                            cameraButton.setVisibility(View.VISIBLE);

                            // Delete the image file
                            FileUtils.safeDeleteFile(imageFile);
                            imageFile = null;
                        }
                    }
                });
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first handed to the controller, and the preview is updated only when the
        // controller claims the result and it succeeded.
        if (pictureButtonController.onActivityResult(requestCode, resultCode, data) &&
                resultCode == Activity.RESULT_OK) {
            // Update UI layout
            pictureLayoutView.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.GONE);

            // Get and downsample new image file
            String path = pictureButtonController.getFilePath();
            // The picture is scaled to PICTURE_WIDTH, and the preview decodes this smaller copy
            // rather than the original path.
            imageFile = ImageUtils.downsamplePictureAndSaveInTemp(path, FragmentPictureController.PICTURE_WIDTH, context);
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

            // Display image
            imagePreview.setImageBitmap(bitmap);

            // Force keyboard back up after activity result.
            delayedShowKeyboard();
        }
    }

    @Override
    public void onPictureUploaded(String imagePath) {
        String message = messageInputView.getText().toString().trim();
        // The text is read again at upload time, so edits made while the picture uploaded are
        // included; it may be empty.
        sendPost(message, imagePath);
    }

    private void sendPost(String message, String imagePath) {
        // A second tap while posting is ignored; onGroupEvent clears the flag on either outcome.
        if (!posting) {
             posting = true;
            // The receiver is registered only while a post is in flight and unregistered on both
            // outcomes.
            receiver.register(context);

            // Let user know the message is "posting"
            toast.show();

            GroupsDataController dataController = new GroupsDataController(context);
            dataController.sendNewUserPostToServer(message, imagePath);
        }
    }

    @Override
    public void onGroupEvent(GroupsDataUpdateBroadcastReceiver.GroupDataType dataType, GroupsDataUpdateBroadcastReceiver.GroupEvent event) {
        // Only the event kind is checked, not the data type, so any upload-success broadcast ends
        // this screen.
        if (event == GroupsDataUpdateBroadcastReceiver.GroupEvent.UPLOAD_COMPLETE_SUCCESS) {
            // Clean up and finish activity
            receiver.unregister(context);
            // Finishing is skipped when the activity is already destroyed.
            if (!context.isDestroyed()) {
                context.finish();
            }
            posting = false;
        }
        else if (event == GroupsDataUpdateBroadcastReceiver.GroupEvent.UPLOAD_COMPLETE_ERROR) {
            // Clearing the flag and unregistering let the user try again; the typed text and
            // attached picture are kept.
            toast.cancel();
            SimpleDialog.createSimpleDialog(context)
                    .withTitle(R.string.groups_post_upload_error_header)
                    .withText(R.string.groups_post_upload_error_content)
                    .show();

            receiver.unregister(context);
            posting = false;
        }
    }

    private void showKeyboard(boolean show){
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(show){
            input.showSoftInput(messageInputView, InputMethodManager.SHOW_IMPLICIT);
        }
        else{
            input.hideSoftInputFromWindow(messageInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Hack to force show the keyboard by delaying the keyboard call.
    private void delayedShowKeyboard(){
        // java.util.Timer runs the task on its own background thread after 150 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(true);
            }
        }, 150);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Always delete the image file
        if (imageFile != null) {
            // Runs on every destroy, so the temp copy does not outlive the screen, whether or not
            // a post was sent.
            FileUtils.safeDeleteFile(imageFile);
        }
    }
}
