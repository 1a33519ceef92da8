/*
 * Shows the picture handed over by the take page, or the profile's stored picture when there is
 * none, and offers a button back to that page. Next with no new picture passes straight on. With
 * one, it starts an upload, shows a progress dialog and holds the page. When the upload finishes,
 * the returned address goes into the profile data, which is saved, the local file is deleted and
 * the flow advances. On failure an error dialog is shown and the page stays, so Next can be tried
 * again.
 */
package com.solveren.android.groups.signup;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.android.groups.FragmentPictureController;
import com.solveren.android.groups.GroupsAmazonS3Utilities;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.io.File;

/**
 * Sign-up page showing the picture chosen on the previous page, with a way back to choose another.
 * Going forward uploads the new picture first; its address is stored in the group profile data and
 * the flow moves on once the upload is done.
 */
public class GroupsPhotoConfirmFragment extends GroupsSignupPageFragment implements View.OnClickListener,
        AmazonS3Uploader.OnAmazonS3FileUploadedListener {

    /**
     * Set by the photo take page; null when no new picture waits to be uploaded, including after a
     * successful upload.
     */
    private File pictureFile;
    private ProgressDialog progressDialog;
    /**
     * Keeps onPageForward from starting a second upload; both upload callbacks clear it.
     */
    private boolean isUploading;

    void setPictureFile(File pictureFile) {
        this.pictureFile = pictureFile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_signup_photo_confirm_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView pictureView = (ImageView) view.findViewById(R.id.groups_signup_photo_confirm_picture);
        // Without a new picture the one already in the profile, if any, is shown.
        if (pictureFile != null) {
            // Decoded straight from the file, which the take page has already scaled down.
            pictureView.setImageBitmap(BitmapFactory.decodeFile(pictureFile.getAbsolutePath()));
        } else {
            // context is set by the super call above, so that call has to come first.
            PicassoImageLoader.getPicasso(context)
                    .load(groupProfileData.profilePictureURL)
                    .placeholder(R.drawable.default_profile_photo)
                    .into(pictureView);
        }
        view.findViewById(R.id.groups_signup_photo_retake_button).setOnClickListener(this);

        // Built once per view and shown only while an upload runs.
        progressDialog = ProgressDialog.createProgressDialog(context).withText(R.string.groups_signup_uploading_profile);
    }

    @Override
    public void onClick(View v) {
        // Returns to the take page so another picture can be chosen; pictureFile stays as it is
        // until a new one replaces it.
        showPreviousPage();
    }

    @Override
    public boolean onPageForward() {
        // Without a new picture the stored address is kept and the flow moves on.
        if (pictureFile == null) {
            return true;
        }
        // A second Next while uploading starts nothing new.
        if (!isUploading) {
            isUploading = true;
            progressDialog.show();
            // This fragment is the upload listener, so one of the two callbacks below ends the
            // wait.
            new FragmentPictureController(this, null).uploadPicture(
                    GroupsAmazonS3Utilities.generateS3ProfilePicturePath(context), pictureFile, this, context);
        }
        // False even when an upload was started, since the page advances itself through
        // showNextPage once the upload succeeds.
        return false;
    }

    @Override
    public void OnAmazonS3FileUploaded(Uri uri) {
        // Cleared first, so a later Next may upload again.
        isUploading = false;
        progressDialog.dismiss();
        groupProfileData.profilePictureURL = uri.toString();
        saveProfileData();
        // Deleted and set to null, so coming back to this page and pressing Next does not upload
        // the same picture again.
        FileUtils.safeDeleteFile(pictureFile);
        pictureFile = null;
        showNextPage();
    }

    @Override
    public void OnAmazonS3FileUploadFail(String message) {
        isUploading = false;
        progressDialog.dismiss();
        // No dialog once the activity is destroyed; isUploading is already cleared, so Next can
        // retry.
        if (!context.isDestroyed()) {
            SimpleDialog.createSimpleDialog(context)
                    .withTitle(R.string.groups_post_upload_error_header)
                    .withText(R.string.groups_post_upload_error_content)
                    .show();
        }
    }
}
