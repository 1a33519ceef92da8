/*
 * Keeps one preloaded database current. It starts downloads of newer files, unpacks a finished
 * download into the staging folder, and removes or retries downloads that fail. A download's file
 * name carries its metadata, so the name is parsed to compare versions and to tag failure reports.
 * Each method makes its own DatabaseUpdateDownloader on the app context, so no download state is
 * held here beyond the context and the definition.
 */
package com.solveren.wlc.databases;

import android.content.Context;
import android.net.Uri;

import com.solveren.android.common.async.AsyncTaskListener;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DatabaseDownload;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DatabaseDownloadFilter;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DownloadStatus;
import com.solveren.wlc.databases.download.DownloadableDatabaseDownloadRetryReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads newer versions of one preloaded database and unpacks a finished download into the
 * staging folder, where DatabaseInstallationController picks it up.
 */
public class DatabaseDownloadController<R extends PreloadedDatabaseDefinition<R>> {
    private Context appContext;
    private R definition;

    public DatabaseDownloadController(Context appContext, R definition) {
        this.appContext = appContext;
        this.definition = definition;
    }

    /**
     * Starts the download over wifi only, unless the same file is already being downloaded or was
     * downloaded, or the local database already has this version.
     */
    public void downloadDatabaseFromUrl(Uri downloadUri, PreloadedDatabaseMetaData currentMetaData) {
        String downloadFilename = downloadUri.getLastPathSegment();
        // The URI's last path segment must be a file name that PreloadedDatabaseMetaData can
        // parse; any other URI is ignored and nothing is downloaded.
        if (!PreloadedDatabaseMetaData.isFilenameParseable(downloadFilename)) {
            return;
        }
        PreloadedDatabaseMetaData downloadMetaData = PreloadedDatabaseMetaData.getInstance(downloadFilename);
        // Equal metadata file names mean the local database already has this version. A null
        // current metadata skips this check and goes on to the duplicate check.
        if (currentMetaData != null && currentMetaData.getFilename().equals(downloadMetaData.getFilename())) {
            return;
        }

        DatabaseUpdateDownloader downloader = new DatabaseUpdateDownloader(appContext);
        // FAILED downloads are left out of this filter, so an earlier failed attempt at the same
        // file does not block a new one.
        DatabaseDownloadFilter activeDownloads = new DatabaseDownloadFilter()
                .withDefinitionFilter(definition)
                .withStatusFilter(DownloadStatus.RUNNING, DownloadStatus.PAUSED, DownloadStatus.DONE);
        for (DatabaseDownload download : downloader.getFilteredDatabaseDownloads(activeDownloads)) {
            if (downloadFilename.equals(download.originalFilename)) {
                return;
            }
        }

        downloader.startDownload(definition, downloadUri, false);
    }

    /**
     * Unpacks the downloaded file into the staging folder. A download without its file is dropped
     * and retried.
     */
    public void onDatabaseDownloadCompleted(final DatabaseDownload databaseDownload) {
        File stagingFolder = AndroidDatabaseLocations.getDatabaseStagingFolder(appContext);
        // Without external storage there is nowhere to unpack, so the method returns and the
        // download record stays as it is.
        if (stagingFolder == null) {
            return;
        }
        // A download whose file is not valid is treated like a failed one: it is removed and
        // scheduled for retry.
        if (!databaseDownload.isFileValid()) {
            onDatabaseDownloadFailed(databaseDownload);
            return;
        }

        PreloadedDatabaseUnpacker.unpackDatabaseFromFile(appContext, definition, databaseDownload.file, stagingFolder,
                new AsyncTaskListener<R, PreloadedDatabaseFailure>() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onTaskCompleted(R result) {
                        // The staged database is installed on the next query of the database.
                    }

                    @Override
                    public void onTaskFailed(PreloadedDatabaseFailure failure) {
                        // The failure report is tagged with the split type parsed from the
                        // downloaded file's own name. The download is then removed, but unlike
                        // onDatabaseDownloadFailed, no retry is scheduled.
                        PreloadedDatabaseMetaData metaData = PreloadedDatabaseMetaData.getInstance(databaseDownload.file.getName());
                        PreloadedDatabaseManager.logFailureToServer(appContext, definition, failure, metaData.getSplitType());
                        new DatabaseUpdateDownloader(appContext).removeDownload(databaseDownload);
                    }
                });
    }

    public void onDatabaseDownloadFailed(DatabaseDownload databaseDownload) {
        new DatabaseUpdateDownloader(appContext).removeDownload(databaseDownload);
        // The retry is scheduled with the download's original URI after its record has been
        // removed.
        DownloadableDatabaseDownloadRetryReceiver.scheduleDownloadRetry(appContext, definition, databaseDownload.originalUri);
    }

    /**
     * Removes the downloads of this database that failed, that lost their file, or whose file name
     * no longer parses.
     */
    public void cleanupInvalidDownloadsIfFound() {
        DatabaseUpdateDownloader downloader = new DatabaseUpdateDownloader(appContext);
        // The filter is set to loose mode, and the strict matchesDefinition test is applied in the
        // loop below.
        DatabaseDownloadFilter filter = new DatabaseDownloadFilter()
                .withDefinitionFilter(definition)
                .setDefinitionFilterModeToLoose();

        List<DatabaseDownload> invalidDownloads = new ArrayList<DatabaseDownload>();
        for (DatabaseDownload download : downloader.getFilteredDatabaseDownloads(filter)) {
            // A download is invalid if it failed, if matchesDefinition rejects it, or if it is
            // DONE but its file is not valid. RUNNING and PAUSED downloads that match the
            // definition are kept.
            boolean isInvalid = download.status == DownloadStatus.FAILED
                    || !download.matchesDefinition(definition)
                    || (download.status == DownloadStatus.DONE && !download.isFileValid());
            if (isInvalid) {
                invalidDownloads.add(download);
            }
        }
        // Removal happens in one call after the loop, not while the list is being iterated.
        downloader.removeDownloads(invalidDownloads);
    }
}
