/*
 * Decompresses a packed database, from an app asset or a device file, into a destination folder on
 * a background task. Both entry points wrap their source in a DatabaseSource and hand a new
 * unpacker to AsyncTaskWithListeners, keyed by the destination file's absolute path. The
 * background work deletes the old destination and other files of the same database, unpacks into a
 * temporary file, and renames it into place only on success. Listeners get the definition on
 * success or a PreloadedDatabaseFailure, and successful unpacks are reported with their duration.
 */
package com.solveren.wlc.databases;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.async.AsyncTaskListener;
import com.solveren.android.common.async.AsyncTaskWithListeners;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.CompressionUtils;
import com.lorbebex.noomserver.shared.LoggingPriority;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Unpacks databases that are stored in packed form, either as a file on the
 * device or as an asset in the Android package.
 *
 * Usage:
 *
 *     PreloadedDatabaseUnpacker.unpackDatabaseFromFile(...)
 *     PreloadedDatabaseUnpacker.unpackDatabaseFromAssets(...)
 *
 * Requests for the same destination file attach to the already running task
 * instead of starting a new one.
 */
public class PreloadedDatabaseUnpacker<R extends PreloadedDatabaseDefinition<R>>
        extends AsyncTaskWithListeners<R, PreloadedDatabaseFailure> {

    /**
     * Appended to the full destination path, e.g. ".../foods.en.32.7.FULL.dat" unpacks first into
     * ".../foods.en.32.7.FULL.dat.unpacking"; isTemporaryDestinationFile recognises such leftovers
     * by this suffix.
     */
    private static final String TEMPORARY_FILE_SUFFIX = ".unpacking";

    /**
     * Hides where the packed bytes come from; the original filename is passed with the stream to
     * the decompression call and named in the error when the compression type is unsupported.
     */
    private interface DatabaseSource<T extends PreloadedDatabaseDefinition<T>> {
        public T getDefinition();
        public InputStream getInputStream() throws IOException;
        public long getSizeInBytes();
        public PreloadedDatabaseMetaData getMetaData();
        public String getOriginalFilename();
    }

    private DatabaseSource<R> source;
    /**
     * Final unpacked file; its absolute path is also the task key.
     */
    private File destinationFile;

    private PreloadedDatabaseUnpacker(
            Context appContext,
            DatabaseSource<R> source,
            File destinationFile) {

        super(appContext);

        this.source = source;
        this.destinationFile = destinationFile;
    }

    /**
     * Uses the same key as getTaskKey, so it matches a task started for this exact destination
     * path.
     */
    public static boolean isUnpackerRunningForDestination(File destinationFile) {
        String taskKey = getTaskKeyFromFile(destinationFile);
        return AsyncTaskWithListeners.getRunningTask(PreloadedDatabaseUnpacker.class, taskKey) != null;
    }

    /**
     * Unpacks a compressed database from the app's assets.
     */
    public static <T extends PreloadedDatabaseDefinition<T>> void unpackDatabaseFromAssets(
            final Context appContext,
            final T definition,
            final String assetFilePath,
            final PreloadedDatabaseMetaData resourceMetaData,
            File destinationFolder,
            AsyncTaskListener<T, PreloadedDatabaseFailure> listener) {

        AssetManager assetManager = appContext.getAssets();
        final AssetFileDescriptor databaseFileDescriptor;
        try {
            // If the asset cannot be opened, no task starts and the listener is told CANNOT_OPEN.
            databaseFileDescriptor = assetManager.openFd(assetFilePath);
            // Closed at once; the descriptor is kept only so getSizeInBytes can report the asset
            // length.
            databaseFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The listener is optional; with null, the failure is only printed.
            if (listener != null) {
                listener.onTaskFailed(PreloadedDatabaseFailure.CANNOT_OPEN);
            }
            return;
        }

        // Unlike unpackDatabaseFromFile, the metadata is supplied by the caller rather than parsed
        // from the asset path.
        DatabaseSource<T> source = new DatabaseSource<T>() {

            @Override
            public T getDefinition() {
                return definition;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // Opens the asset again on every call; closing the stream closes that descriptor.
                return appContext.getAssets().openFd(assetFilePath).createInputStream();
            }

            @Override
            public long getSizeInBytes() {
                return databaseFileDescriptor.getLength();
            }

            @Override
            public PreloadedDatabaseMetaData getMetaData() {
                return resourceMetaData;
            }

            @Override
            public String getOriginalFilename() {
                return assetFilePath;
            }

        };

        executeOrAttachListener(appContext, source, destinationFolder, listener);
    }

    /**
     * Unpacks a compressed database from a file on the device.
     */
    public static <T extends PreloadedDatabaseDefinition<T>> void unpackDatabaseFromFile(
            Context appContext,
            final T definition,
            final File sourceFile,
            File destinationFolder,
            AsyncTaskListener<T, PreloadedDatabaseFailure> listener) {

        // Parsed on the caller's thread before any task starts, so an unparseable name throws
        // here; "foods.en.32.7.FULL.dat.zip" gives foods, en, 32, 7, FULL.
        final PreloadedDatabaseMetaData metaData = PreloadedDatabaseMetaData.getInstance(sourceFile.getName());

        DatabaseSource<T> source = new DatabaseSource<T>() {

            @Override
            public T getDefinition() {
                return definition;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // Each call opens a new stream; unpackDatabaseFile closes it when done.
                return new FileInputStream(sourceFile);
            }

            @Override
            public long getSizeInBytes() {
                return sourceFile.length();
            }

            @Override
            public PreloadedDatabaseMetaData getMetaData() {
                return metaData;
            }

            @Override
            public String getOriginalFilename() {
                return sourceFile.getName();
            }

        };

        executeOrAttachListener(appContext, source, destinationFolder, listener);
    }

    public static File getDestinationFromSourceFilename(String packedDatabaseFilename, File destinationFolder) {
        // Maps a packed name to its unpacked path: "foods.en.32.7.FULL.dat.zip" becomes
        // destinationFolder/foods.en.32.7.FULL.dat; throws RuntimeException if the name does not
        // parse.
        PreloadedDatabaseMetaData metaData = PreloadedDatabaseMetaData.getInstance(packedDatabaseFilename);
        return new File(destinationFolder, metaData.getFilename());
    }

    public static File getTemporaryDestinationFromFile(File file) {
        return new File(file.getAbsolutePath() + TEMPORARY_FILE_SUFFIX);
    }

    public static boolean isTemporaryDestinationFile(File fileToCheck) {
        return fileToCheck.getAbsolutePath().endsWith(TEMPORARY_FILE_SUFFIX);
    }

    private static <T extends PreloadedDatabaseDefinition<T>> void executeOrAttachListener(
            Context appContext,
            DatabaseSource<T> source,
            File destinationFolder,
            AsyncTaskListener<T, PreloadedDatabaseFailure> listener) {

        // The path comes only from the metadata, so two requests for the same database file in the
        // same folder produce the same task key.
        File destinationFile = new File(destinationFolder, source.getMetaData().getFilename());
        // Built even when a task for this key is already running; executeNewTaskOrAttachListener
        // decides whether it runs or the listener joins the running task.
        PreloadedDatabaseUnpacker<T> unpacker = new PreloadedDatabaseUnpacker<T>(appContext, source, destinationFile);

        AsyncTaskWithListeners.executeNewTaskOrAttachListener(unpacker, listener);
    }

    @Override
    protected R getTaskResult() {
        // Listeners receive the definition, not the file; they find the unpacked file through it.
        return source.getDefinition();
    }

    @Override
    protected String getTaskKey() {
        return getTaskKeyFromFile(destinationFile);
    }

    private static String getTaskKeyFromFile(File file) {
        return file.getAbsolutePath();
    }

    @Override
    protected PreloadedDatabaseFailure performInBackground(Void... params) {
        // Start of the timing reported in the success event.
        long startTimeInMillis = Calendar.getInstance().getTimeInMillis();

        File temporaryDestinationFile = null;
        PreloadedDatabaseFailure failure = null;

        try {
            // Lowest thread priority so unpacking competes as little as possible with foreground
            // work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

            File destinationFolder = destinationFile.getParentFile();
            destinationFolder.mkdirs();

            // Clear out any old versions before we unpack the new one - just to make sure we have the space.
            FileUtils.safeDeleteFile(destinationFile);
            DatabaseFileUtils.deleteExistingDatabaseFiles(destinationFolder, source.getMetaData().getName());

            // Unpack to a temporary destination first, for crash safety
            temporaryDestinationFile = getTemporaryDestinationFromFile(destinationFile);
            // Removes a temporary file left by an interrupted earlier run.
            FileUtils.deleteFileIfItExists(temporaryDestinationFile);

            String destinationFilename = source.getMetaData().getFilename();
            // Null means the unpack succeeded.
            failure = unpackDatabaseFile(temporaryDestinationFile, destinationFilename);

            if (failure == null) {
                // Only a complete unpack reaches the final name, so a crash mid-unpack leaves only
                // the temporary file behind.
                FileUtils.moveFile(context, temporaryDestinationFile, destinationFile);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
            // Every throwable, including the IllegalStateException for an unsupported compression
            // type, is logged and turned into FATAL_ERROR.
            failure = PreloadedDatabaseFailure.FATAL_ERROR;
        }

        if (failure != null) {
            // Both partial files are removed; the inner catch keeps a cleanup error from replacing
            // the original failure.
            try {
                FileUtils.deleteFileIfItExists(destinationFile);
                FileUtils.deleteFileIfItExists(temporaryDestinationFile);
            } catch (Throwable t2) {
                Crashlytics.logException(t2);
            }
        }

        if (failure == null) {
            long endTimeInMillis = Calendar.getInstance().getTimeInMillis();
            // E.g. start 12000 and end 12450 gives 450 milliseconds.
            long unpackTimeMillis = endTimeInMillis - startTimeInMillis;

            // Sent only on success; the language component is null for databases without a
            // language code.
            CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.PRELOADED_DATABASE_UNPACKED)
                    .withInfoComponent("db", source.getMetaData().getName())
                    .withInfoComponent("language", source.getMetaData().getLanguageCode())
                    .withInfoComponent("schemaVersion", String.valueOf(source.getMetaData().getSchemaVersion()))
                    .withInfoComponent("version", String.valueOf(source.getMetaData().getDatabaseVersion()))
                    .withInfoComponent("splitType", source.getMetaData().getSplitType().name())
                    .withInfoComponent("millis", String.valueOf(unpackTimeMillis))
                    .withInfoComponent("destination", destinationFile.getAbsolutePath())
                    .withPriority(LoggingPriority.FIVE_PERCENT)
                    .send();
        }

        // Null on success, otherwise the failure reported to listeners.
        return failure;
    }

    private PreloadedDatabaseFailure unpackDatabaseFile(File temporaryDestinationFile, String destinationFilename)
            throws IOException {

        // Check preconditions: destination disk space available and mounted?
        long deviceExternalSpaceInBytes =
                FileAccess.getAvailableBytesForPath(temporaryDestinationFile.getAbsolutePath());

        // A negative byte count means the storage at that path is not available.
        if (deviceExternalSpaceInBytes < 0) {
            return PreloadedDatabaseFailure.DESTINATION_NOT_MOUNTED; // Storage not available
        }
        // Only exactly zero bytes fails here; any positive amount passes, e.g. 1 byte, and the
        // decompression call can still report NOT_ENOUGH_SPACE later.
        if (deviceExternalSpaceInBytes == 0) {
            return PreloadedDatabaseFailure.NOT_ENOUGH_SPACE; // Not enough space on device
        }

        // Handle the default case where the database is to be unpacked.
        String originalFilename = source.getOriginalFilename();
        // Opened only after the space checks, so an early return leaves no stream open; the
        // finally closes it even if unpacking throws.
        InputStream inputStream = source.getInputStream();
        CompressionUtils.OperationResult unpackResult;
        try {
            unpackResult = CompressionUtils.unpackCompressedEntry(
                    originalFilename,
                    inputStream,
                    temporaryDestinationFile,
                    destinationFilename);
        } finally {
            inputStream.close();
        }

        switch (unpackResult) {
            // Thrown rather than returned; performInBackground catches it and reports FATAL_ERROR.
            case COMPRESSION_TYPE_NOT_SUPPORTED:
                // This is the application developer's fault - throw.
                throw new IllegalStateException("Invalid packed db filename (not a zip/bz2): " + originalFilename);

            case ENTRY_NOT_FOUND:
                return PreloadedDatabaseFailure.DATABASE_NOT_FOUND;

            case NOT_ENOUGH_SPACE:
                return PreloadedDatabaseFailure.NOT_ENOUGH_SPACE;

            // Any other result counts as success and returns null.
            default:
                return null;
        }
    }

}
