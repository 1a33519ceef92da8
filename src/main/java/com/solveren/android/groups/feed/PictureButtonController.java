/*
 * Drives the feed's photo-post button. It opens a picture picker through
 * FragmentPictureController, uploads a taken picture to Amazon S3 under a path generated for the
 * current group, and hands the uploaded URL to the registered listener. After a successful upload
 * it listens for group data update broadcasts; when an upload-complete event arrives, whether
 * success or error, it pulls the latest feed and stops listening. The owning fragment must forward
 * onActivityResult and onSaveInstanceState here so the picture controller keeps its state.
 */
package com.solveren.android.groups.feed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.android.groups.FragmentPictureController;
import com.solveren.android.groups.GroupsAmazonS3Utilities;
import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.GroupsDataUpdateBroadcastReceiver;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

import java.io.File;

public class PictureButtonController implements AmazonS3Uploader.OnAmazonS3FileUploadedListener,
        GroupsDataUpdateBroadcastReceiver.GroupsDataUpdateListener {

    /**
     * The group id is read once here, and the progress dialog is built once and reused for every
     * upload.
     */
    public PictureButtonController(Fragment fragment, Bundle savedInstanceState) {
        this.context = new FragmentContext(fragment);
        this.pictureController = new FragmentPictureController(fragment, savedInstanceState);
        this.groupId = NoomGroupsUtilities.getGroupId(context);
        this.receiver = new GroupsDataUpdateBroadcastReceiver(this);
        this.dialog = ProgressDialog.createProgressDialog(context).withText(R.string.groups_uploading_image_text);
    }

    public void onClick() {
        NoomGroupsUtilities.sendEventToServer("feed_photo_button_clicked");
        pictureController.openActionPickerDialog();
    }

    public void onSaveInstanceState(Bundle outState) {
        pictureController.onSaveInstanceState(outState);
    }

    /**
     * The returned flag tells the caller whether a picture exists to pass on to uploadPicture.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        pictureController.onActivityResult(requestCode, resultCode, data);
        return pictureController.hasPictureBeenTaken();
    }

    public void setOnPictureUploadedListener(OnPictureUploadedListener listener) {
        this.onPictureUploadedListener = listener;
    }

    /**
     * Does nothing unless a picture has been taken; otherwise it shows the progress dialog and
     * starts the upload, with this object as the callback.
     */
    public void uploadPicture(File imageFile) {
        if (pictureController.hasPictureBeenTaken()) {
            dialog.show();
        } else {
            return;
        }

        String stringGroupId = String.valueOf(groupId);
        // The S3 path is generated from the group id in text form.
        String fileName = GroupsAmazonS3Utilities.generateS3PostPicturePath(context, stringGroupId);
        pictureController.uploadPicture(fileName,
                imageFile, PictureButtonController.this, context);
    }

    public String getFilePath() {
        return pictureController.getFilePath();
    }

    public interface OnPictureUploadedListener {
        void onPictureUploaded(String imageUrl);
    }

    @Override
    public void OnAmazonS3FileUploaded(Uri imageUri) {
        dialog.dismiss();
        receiver.register(context);
        onPictureUploadedListener.onPictureUploaded(imageUri.toString());
    }

    @Override
    public void OnAmazonS3FileUploadFail(String message) {
        // On failure the receiver is never registered, so no feed refresh follows; only the error
        // dialog is shown.
        dialog.dismiss();
        SimpleDialog.createSimpleDialog(context)
        .withTitle(R.string.groups_post_upload_error_header)
        .withText(R.string.groups_post_upload_error_content)
        .show();
    }

    @Override
    public void onGroupEvent(
            GroupsDataUpdateBroadcastReceiver.GroupDataType type,
            GroupsDataUpdateBroadcastReceiver.GroupEvent event) {
        // Any other event is ignored, and the receiver stays registered until a completion event
        // arrives.
        switch (event) {
            case UPLOAD_COMPLETE_SUCCESS:
            case UPLOAD_COMPLETE_ERROR:
                GroupsDataController dataController = new GroupsDataController(context);
                dataController.getLatestFeedFromServer();
                // Unregistering after the refresh pairs each registration made on a successful
                // upload with one completion event.
                receiver.unregister(context);
                break;
            default:
                break;
        }

    }

    private final FragmentContext context;
    private final FragmentPictureController pictureController;
    private final int groupId;
    private final GroupsDataUpdateBroadcastReceiver receiver;
    private ProgressDialog dialog;
    private OnPictureUploadedListener onPictureUploadedListener;

}
