/*
 * upload() runs uploadSynchronously in a NoomAsyncTask, which builds an S3 signature-version-2 PUT
 * and sends the file with OkHttp. The request body is read from disk while the call runs.
 * onPostExecute turns a null Uri into the failure callback with a string resource message. On
 * success the Uri is the request URL itself.
 */
package com.solveren.android.common.aws;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.solveren.android.common.async.NoomAsyncTask;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.resources.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads one local file into an S3 bucket, at the S3 server that ServerFlags.AMAZON_S3_SERVER_URL
 * holds, with a signed PUT request readable by everyone. The listener hears the outcome on the main
 * thread.
 */
public class AmazonS3Uploader {

    public interface OnAmazonS3FileUploadedListener {
        void OnAmazonS3FileUploaded(Uri uri);

        void OnAmazonS3FileUploadFail(String message);
    }

    private static final String PUBLIC_READ_ACL = "public-read";

    private final Context appContext;
    private final AmazonBucketCredentials credentials;
    private final String localFilePath;
    private final String s3Path;
    private final String mimeType;
    private final OnAmazonS3FileUploadedListener listener;

    public AmazonS3Uploader(Context context, AmazonBucketCredentials credentials, String localFilePath,
                            String s3Path, String mimeType, OnAmazonS3FileUploadedListener listener) {
        // Keeps the application context when there is one, so the running upload does not hold on
        // to an activity.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.credentials = credentials;
        this.localFilePath = localFilePath;
        // Normalised to start with a slash because the resource is bucket name plus this path:
        // bucket b and path x/y.png give /b/x/y.png.
        this.s3Path = s3Path.startsWith("/") ? s3Path : "/" + s3Path;
        this.mimeType = mimeType;
        this.listener = listener;
    }

    /**
     * Uploads on a background thread.
     */
    public void upload() {
        new NoomAsyncTask<Void, Void, Uri>(appContext) {
            @Override
            protected Uri performInBackground(Void... params) {
                return uploadSynchronously();
            }

            @Override
            protected void onPostExecute(Uri uploadedUri) {
                if (uploadedUri != null) {
                    listener.OnAmazonS3FileUploaded(uploadedUri);
                } else {
                    // Every failure, whether an exception or an unsuccessful response, arrives
                    // here as null, so the listener only ever gets this one generic message.
                    listener.OnAmazonS3FileUploadFail(appContext.getString(R.string.file_upload_controller_message_error));
                }
            }
        }.executeInParallel();
    }

    private Uri uploadSynchronously() {
        try {
            String resource = "/" + credentials.bucketName + s3Path;
            String url = ServerFlags.AMAZON_S3_SERVER_URL.value() + resource;

            // S3 checks this Date header against its clock and the signed string, so it must be
            // GMT in RFC 1123 form with English day and month names.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = dateFormat.format(new Date());

            // Signature version 2: the verb, content type, date, amazon headers and resource,
            // signed with the secret key.
            String stringToSign = "PUT\n\n" + mimeType + "\n" + date + "\n"
                    + "x-amz-acl:" + PUBLIC_READ_ACL + "\n" + resource;
            // The signed string leaves Content-MD5 blank and must match the headers actually sent:
            // the same content type, date and x-amz-acl.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.secretKey.getBytes("UTF-8"), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);

            Request request = new Request.Builder()
                    .url(url)
                    .header("Date", date)
                    .header("x-amz-acl", PUBLIC_READ_ACL)
                    .header("Authorization", "AWS " + credentials.accessKeyId + ":" + signature)
                    .put(RequestBody.create(MediaType.parse(mimeType), new File(localFilePath)))
                    .build();
            Response response = new OkHttpClient().newCall(request).execute();
            // The body is closed without being read, since only the status decides the result.
            response.body().close();
            // Success yields the request URL, such as the server URL plus /b/x/y.png, which the
            // public-read ACL makes fetchable.
            return response.isSuccessful() ? Uri.parse(url) : null;
        } catch (Exception e) {
            // The exception is dropped, so the caller sees only null.
            return null;
        }
    }
}
