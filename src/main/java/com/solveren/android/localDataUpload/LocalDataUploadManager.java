/*
 * Runs each collector on a new thread to fill a map of files and their names in the package. It
 * zips them into a timestamped file in the cache folder and uploads it under a path keyed by the
 * access code. The scratch folder is removed after packing either way, and the zip is deleted
 * whether the upload succeeds or fails. On success an event with the package name, the address and
 * the request origin is sent before the listener is told. A failed pack reaches the listener
 * through the main looper.
 */
package com.solveren.android.localDataUpload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solveren.android.common.aws.AmazonBucketCredentials;
import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.android.events.EventTracker;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.CompressionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs what the given collectors gather into one zip file and uploads it to S3, so the app's local
 * data can be looked at on the server. The packing runs on a background thread; the listener hears
 * the outcome on the main thread, and on success the event tracker reports where the package went.
 */
public class LocalDataUploadManager {

    /**
     * onDataUploadComplete gets the package file name and the address the upload returned.
     */
    public interface LocalDataUploadListener {
        void onDataUploadComplete(String packageFileName, String uploadedUri);

        void onDataUploadFailed();
    }

    private static final AmazonBucketCredentials LOCAL_DATA_BUCKET_CREDENTIALS = new AmazonBucketCredentials("noom-app", "AWS_ACCESS_KEY_ID_PLACEHOLDER", "AWS_SECRET_KEY_PLACEHOLDER");
    /**
     * With access code ABC the key becomes /local-data/ABC/ABC-<time>.zip.
     */
    private static final String LOCAL_DATA_S3_FOLDER = "/local-data/";
    /**
     * Scratch folder under the cache folder where collectors write the files they generate.
     */
    private static final String WORK_FOLDER_NAME = "localDataUpload";
    private static final String PACKAGE_MIME_TYPE = "application/zip";

    /**
     * @param userRequested whether the user asked for this upload, rather than the server; it is
     *                      reported with the upload event.
     */
    public static void packageAndUploadLocalData(final Context context,
                                                 final boolean userRequested,
                                                 final String accessCode,
                                                 final List<LocalDataCollector> collectors,
                                                 final EventTracker eventTracker,
                                                 final LocalDataUploadListener listener) {
        // Uses the application context when there is one, so the background thread and the upload
        // do not hold an activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The package sits beside the work folder, not inside it, so deleting the work
                // folder leaves the package alone.
                final File workFolder = new File(appContext.getCacheDir(), WORK_FOLDER_NAME);
                final String packageFileName = createPackageFileName(accessCode);
                final File packageFile = new File(appContext.getCacheDir(), packageFileName);

                boolean isPacked = createPackage(appContext, collectors, workFolder, packageFile);
                // Removed right after packing, whether or not packing worked, since by then the
                // zip holds what it needs of those files.
                FileUtils.deleteDirectory(workFolder);
                if (!isPacked) {
                    // A partly written zip is removed before failure is reported.
                    FileUtils.safeDeleteFile(packageFile);
                    notifyFailed(listener);
                    return;
                }

                String s3Path = LOCAL_DATA_S3_FOLDER + accessCode + "/" + packageFileName;
                new AmazonS3Uploader(appContext, LOCAL_DATA_BUCKET_CREDENTIALS, packageFile.getAbsolutePath(), s3Path,
                        PACKAGE_MIME_TYPE, new AmazonS3Uploader.OnAmazonS3FileUploadedListener() {
                    @Override
                    public void OnAmazonS3FileUploaded(Uri uri) {
                        FileUtils.safeDeleteFile(packageFile);
                        // Sent before the listener is told; userRequested goes out as "true" or
                        // "false".
                        eventTracker.withInfoComponent("packageFileName", packageFileName)
                                .withInfoComponent("uploadedUri", uri.toString())
                                .withInfoComponent("userRequested", Boolean.toString(userRequested))
                                .send();
                        listener.onDataUploadComplete(packageFileName, uri.toString());
                    }

                    @Override
                    public void OnAmazonS3FileUploadFail(String message) {
                        // The package is removed on failure too, so no zip is left in the cache.
                        FileUtils.safeDeleteFile(packageFile);
                        listener.onDataUploadFailed();
                    }
                }).upload();
            }
        }).start();
    }

    /**
     * A collector that fails is left out, so the rest of the data is still packed.
     */
    private static boolean createPackage(Context context, List<LocalDataCollector> collectors, File workFolder, File packageFile) {
        // Cleared and recreated, so the collectors start with an empty folder to write in.
        FileUtils.deleteDirectory(workFolder);
        workFolder.mkdirs();

        // Keyed by File, so a file added twice keeps the last name given to it.
        Map<File, String> filesToArchive = new HashMap<File, String>();
        for (LocalDataCollector collector : collectors) {
            // Any exception, not just IOException, is logged and skipped; files a failing
            // collector had already added stay in the map.
            try {
                collector.collectLocalData(context, workFolder, filesToArchive);
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
        }
        // Only SUCCESS counts; any other result makes the caller delete the file and report
        // failure.
        return CompressionUtils.createZipArchive(filesToArchive, packageFile) == CompressionUtils.OperationResult.SUCCESS;
    }

    private static String createPackageFileName(String accessCode) {
        // A fixed server locale keeps the digits and format of the name the same on every device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", StringUtils.SERVER_LOCALE);
        return accessCode + "-" + dateFormat.format(Calendar.getInstance().getTime()) + ".zip";
    }

    private static void notifyFailed(final LocalDataUploadListener listener) {
        // Posted to the main looper, since this runs on the packing thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataUploadFailed();
            }
        });
    }
}
