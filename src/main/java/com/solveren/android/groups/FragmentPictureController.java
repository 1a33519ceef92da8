/*
 * Gets a picture from the user for a support Fragment, either by camera capture into a new
 * external-storage file or by picking one from the gallery, and uploads picture files to S3.
 * takePicture and selectPicture launch activities with an Action ordinal as the request code, and
 * the fragment must forward its onActivityResult here. fileUri is the shared state: it survives
 * recreation through onSaveInstanceState and the constructor's Bundle, and hasPictureBeenTaken and
 * getFilePath read it. The upload methods do not use that state and take the file explicitly.
 */
package com.solveren.android.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.aws.AmazonBucketCredentials;
import com.solveren.android.common.aws.AmazonS3Uploader;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.common.android.utils.ImageUtils;
import com.lorbebex.resources.R;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.UUID;

public class FragmentPictureController {
    private static final String KEY_FILE_URI = "KEY_FILE_URI";
    private static final AmazonBucketCredentials PICTURE_BUCKET_CREDENTIALS = new AmazonBucketCredentials("noom-app", "AWS_ACCESS_KEY_ID_PLACEHOLDER", "AWS_SECRET_KEY_PLACEHOLDER");
    public static final int PICTURE_WIDTH = 800;
    /**
     * Folder under the external storage root where camera captures are written; getNewPictureUri
     * creates it on demand.
     */
    private static final File SDCARD_PICTURE_FOLDER = new File(Environment.getExternalStorageDirectory(), "/noompictures");
    private Fragment fragment;
    /**
     * Set to a file Uri before a camera capture starts, and replaced while handling a gallery
     * pick, normally by a Uri built from a plain filesystem path; null until either happens or
     * when the gallery returns no data.
     */
    private Uri fileUri;

    public enum Action {
        TAKE_PICTURE,
        SELECT_PICTURE
    }

    public interface OnUserMessagingImageUploadedListener {
        void OnUserMessageImageUploadFail(String message, UUID uuid);

        void OnUserMessageImageUploaded(Uri uri, UUID uuid);
    }

    /**
     * Restores fileUri from the saved Bundle so a capture started before the activity was
     * recreated can still be found when its result arrives.
     */
    public FragmentPictureController(Fragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        if (savedInstanceState != null) {
            this.fileUri = (Uri) savedInstanceState.getParcelable(KEY_FILE_URI);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_FILE_URI, this.fileUri);
    }

    /**
     * The output file is chosen and stored before launching because onActivityResult does nothing
     * further for TAKE_PICTURE, so this stored Uri is the only record of where the camera wrote
     * the picture.
     */
    public void takePicture() {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        this.fileUri = getNewPictureUri();
        takePictureIntent.putExtra("output", this.fileUri);
        this.fragment.startActivityForResult(takePictureIntent, Action.TAKE_PICTURE.ordinal());
    }

    public void selectPicture() {
        Intent intent;
        if (AndroidVersionUtils.isVersionKitKatOrHigher()) {
            intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        }
        this.fragment.startActivityForResult(intent, Action.SELECT_PICTURE.ordinal());
    }

    /**
     * A result code of 0 (Activity.RESULT_CANCELED) stops here. The request code is mapped back
     * through Action ordinals, so an unknown code throws inside the try and is only logged. For
     * SELECT_PICTURE the returned content Uri is resolved to a filesystem path through its _data
     * column, and fileUri is replaced by that path so hasPictureBeenTaken and getFilePath can
     * treat it as a file.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {
            Log.i("Noom groups", "Take/save picture action cancelled");
            return;
        }
        try {
            Action action = Action.values()[requestCode];
            if (action == Action.SELECT_PICTURE) {
                this.fileUri = data.getData();
                if (this.fileUri == null) {
                    Crashlytics.logException(new Throwable("Noom groups - intent data returned from gallery equals null"));
                    return;
                }
                String[] filePathColumn = {"_data"};
                Activity activity = this.fragment.getActivity();
                activity.getContentResolver().notifyChange(this.fileUri, null);
                Cursor cursor = activity.getContentResolver().query(this.fileUri, filePathColumn, null, null, null);
                try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                // No readable local file behind the content URI: copy its content to a temp file
                if (filePath == null || !new File(filePath).exists()) {
                    Context context = this.fragment.getActivity();
                    InputStream stream = context.getContentResolver().openInputStream(this.fileUri);
                    File tmp_file = FileUtils.copyStreamToTempFile(context, stream);
                    filePath = tmp_file.getPath();
                }
                // Uri.parse on a bare path such as /a/b.jpg gives a Uri whose getPath returns
                // /a/b.jpg again, which is what getFilePath and hasPictureBeenTaken rely on.
                this.fileUri = Uri.parse(filePath);
                } finally {
                cursor.close();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Option order matters: index 0 is take photo and any other index opens the gallery, matching
     * the order of actionOptions.
     */
    public void openActionPickerDialog() {
        Context context = this.fragment.getActivity();
        Resources resources = context.getResources();
        CharSequence[] actionOptions = {resources.getString(R.string.groups_signup_introduce_take_photo), resources.getString(R.string.groups_signup_introduce_select_photo)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(actionOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    FragmentPictureController.this.takePicture();
                } else {
                    FragmentPictureController.this.selectPicture();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * True only when fileUri is set and its path names an existing file, so a camera capture whose
     * file was never written reads as false.
     */
    public boolean hasPictureBeenTaken() {
        return this.fileUri != null && new File(this.fileUri.getPath()).exists();
    }

    /**
     * Precondition: fileUri is non-null, for example after hasPictureBeenTaken returned true;
     * otherwise this throws NullPointerException.
     */
    public String getFilePath() {
        return this.fileUri.getPath();
    }

    /**
     * Names the file noompic plus the current epoch milliseconds and a .jpg suffix, so captures
     * made in different milliseconds get distinct names.
     */
    private Uri getNewPictureUri() {
        SDCARD_PICTURE_FOLDER.mkdirs();
        return Uri.fromFile(new File(SDCARD_PICTURE_FOLDER, "noompic" + Calendar.getInstance().getTimeInMillis() + ".jpg"));
    }

    /**
     * The MIME type comes from inspecting the file itself. Any exception while reading it or
     * starting the upload is logged and reported through the listener's failure callback with a
     * localized error message.
     */
    public void uploadPicture(String s3Path, File path, AmazonS3Uploader.OnAmazonS3FileUploadedListener listener, Context context) {
        try {
            ImageUtils.ImageInfo imageInfo = ImageUtils.getImageInfo(path);
            new AmazonS3Uploader(context, PICTURE_BUCKET_CREDENTIALS, path.getAbsolutePath(), s3Path, imageInfo.getMimeType(), listener).upload();
        } catch (Exception e) {
            Crashlytics.logException(e);
            listener.OnAmazonS3FileUploadFail(context.getResources().getString(R.string.file_upload_controller_message_error));
        }
    }

    /**
     * Wraps the caller's listener so both success and failure are reported together with the given
     * uuid, letting the caller match each result to the message it belongs to.
     */
    public void uploadPicture(String s3Path, final UUID uuid, File path, final OnUserMessagingImageUploadedListener listener, Context context) {
        AmazonS3Uploader.OnAmazonS3FileUploadedListener s3Listener = new AmazonS3Uploader.OnAmazonS3FileUploadedListener() {
            @Override
            public void OnAmazonS3FileUploaded(Uri uri) {
                listener.OnUserMessageImageUploaded(uri, uuid);
            }

            @Override
            public void OnAmazonS3FileUploadFail(String message) {
                listener.OnUserMessageImageUploadFail(message, uuid);
            }
        };
        uploadPicture(s3Path, path, s3Listener, context);
    }
}
