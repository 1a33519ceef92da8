/*
 * Wraps the system DownloadManager for preloaded database files. Each DownloadManager row becomes
 * an immutable DatabaseDownload. The row is tied to a database definition by parsing the file name
 * at the end of its source URI. getFilteredDatabaseDownloads narrows these rows with a
 * DatabaseDownloadFilter, and the remove methods discard them. startDownload first clears earlier
 * downloads and files for the same definition, then enqueues a new request into the database
 * download folder. Exceptions from DownloadManager calls are logged to Crashlytics rather than
 * thrown, so callers get an empty or partial result instead of an error.
 */
package com.solveren.wlc.databases.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.AndroidDatabaseLocations;
import com.solveren.wlc.databases.DatabaseFileUtils;
import com.solveren.wlc.databases.PreloadedDatabaseDefinition;
import com.solveren.wlc.databases.PreloadedDatabaseMetaData;
import com.solveren.wlc.databases.PreloadedDatabases;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is an abstraction layer over the DownloadManager - it facilitates downloading preloaded
 * databases.
 */
public class DatabaseUpdateDownloader {

    /**
     * Fetched once in the constructor from the system service; every query, remove and enqueue
     * goes through it.
     */
    private DownloadManager downloadManager;
    /**
     * Used only to find the download destination folder in startDownload.
     */
    private Context appContext;

    /**
     * A builder of optional criteria. A field left at its default places no restriction, and the
     * criteria that are set must all pass.
     */
    public static class DatabaseDownloadFilter {
        /**
         * An empty array makes getDatabaseDownloads query every download the DownloadManager
         * knows, not only database ones.
         */
        private long[] downloadIdFilter = new long[0];
        private PreloadedDatabaseDefinition<?> definitionFilter;
        private boolean isValidDownloadedFileRequired;
        /**
         * In loose mode the source file name is compared by prefix instead of by parsed
         * definition, so downloads whose names failed to parse can still match.
         */
        private boolean isDefinitionFilterLoose;
        /**
         * An empty set allows any status.
         */
        private Set<DownloadStatus> allowedStatuses = EnumSet.noneOf(DownloadStatus.class);

        /**
         * Replaces any earlier ids; calling it with no arguments restores the unfiltered query.
         */
        public DatabaseDownloadFilter withDownloadIdFilter(long... download_id) {
            this.downloadIdFilter = download_id;
            return this;
        }

        public DatabaseDownloadFilter withDefinitionFilter(PreloadedDatabaseDefinition<?> definition) {
            this.definitionFilter = definition;
            return this;
        }

        public DatabaseDownloadFilter setDefinitionFilterModeToLoose() {
            this.isDefinitionFilterLoose = true;
            return this;
        }

        /**
         * Adds to the statuses from earlier calls; repeated values collapse in the set.
         */
        public DatabaseDownloadFilter withStatusFilter(DownloadStatus... status) {
            this.allowedStatuses.addAll(Arrays.asList(status));
            return this;
        }

        public DatabaseDownloadFilter setValidDownloadedFileRequired() {
            this.isValidDownloadedFileRequired = true;
            return this;
        }
    }

    /**
     * PAUSED also stands for DownloadManager's pending state and any status value not mapped
     * explicitly.
     */
    public enum DownloadStatus {
        RUNNING, PAUSED, DONE, FAILED;
    }

    /**
     * A snapshot of one DownloadManager row taken at query time; it does not track later progress.
     */
    public static class DatabaseDownload {
        public final long id;
        public final long modifiedTimestamp;
        /**
         * The local file, or null while DownloadManager reports no local URI.
         */
        public final File file;
        public final PreloadedDatabaseDefinition<?> definition;
        /**
         * An integer from 0 to 100; it stays 0 while the total size is unknown.
         */
        public final int progressInPercent;
        public final Uri originalUri;
        /**
         * The last path segment of the source URI. The URI fragment is not part of it.
         */
        public final String originalFilename;
        public final DownloadStatus status;

        private DatabaseDownload(long id, long modifiedTimestamp, DownloadStatus status, Uri originalUri, String originalFilename, int progressInPercent, File file, PreloadedDatabaseDefinition<?> definition) {
            this.id = id;
            this.modifiedTimestamp = modifiedTimestamp;
            this.status = status;
            this.originalUri = originalUri;
            this.originalFilename = originalFilename;
            this.progressInPercent = progressInPercent;
            this.file = file;
            this.definition = definition;
        }

        /**
         * Checks only that the file exists, not that it is complete.
         */
        public boolean isFileValid() {
            return file != null && file.exists();
        }

        public boolean matchesDefinition(PreloadedDatabaseDefinition<?> definition) {
            // Requires a parsed definition; an unparsed download never matches strictly.
            return this.definition != null && this.definition.name.equals(definition.name);
        }

        public boolean looselyMatchesDefinition(PreloadedDatabaseDefinition<?> definition) {
            // A plain prefix test: a definition named "abc" loosely matches "abc1.db" and also
            // "abcd.db".
            return !StringUtils.isEmpty(this.originalFilename) && this.originalFilename.startsWith(definition.name);
        }
    }

    public DatabaseUpdateDownloader(Context appContext) {
        this.appContext = appContext;
        this.downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * With no ids, this returns every download the DownloadManager knows. Any failure is logged,
     * and the rows read before it are still returned.
     */
    public List<DatabaseDownload> getDatabaseDownloads(long... download_ids) {
        List<DatabaseDownload> downloads = new ArrayList<DatabaseDownload>();

        DownloadManager.Query query = new DownloadManager.Query();
        if (download_ids.length > 0) {
            query = query.setFilterById(download_ids);
        }

        try {
            Cursor cursor = downloadManager.query(query);

            if (cursor != null) {
                // Column indexes are resolved once, before the loop over the rows.
                int idColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                int lastModifiedTimestampColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP);
                int uriColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int totalBytesColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadedBytesColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int originalUriColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumnIndex);
                        long lastModifiedTimestamp = cursor.getLong(lastModifiedTimestampColumnIndex);
                        String uriString = cursor.getString(uriColumnIndex);
                        int status = cursor.getInt(statusColumnIndex);
                        long totalBytes = cursor.getLong(totalBytesColumnIndex);
                        long downloadedBytes = cursor.getLong(downloadedBytesColumnIndex);
                        String originalUriString = cursor.getString(originalUriColumnIndex);
                        downloads.add(getDatabaseDownloadFromCursorValues(id, lastModifiedTimestamp, uriString, status, totalBytes, downloadedBytes, originalUriString));
                    }
                } finally {
                    // The cursor is closed even if converting a row throws; the exception then
                    // reaches the outer catch.
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }

        return downloads;
    }

    private DatabaseDownload getDatabaseDownloadFromCursorValues(long id, long lastModifiedTimestamp, String uriString, int status, long totalBytes, long downloadedBytes, String originalUriString) {
        File file = null;
        // The local URI is empty before DownloadManager has written a file, so file stays null.
        if (!StringUtils.isEmpty(uriString)) {
            file = new File(Uri.parse(uriString).getPath());
        }

        // The definition comes from the source URI's file name, not from the local destination
        // path.
        Uri originalUri = Uri.parse(originalUriString);
        String filename = originalUri.getLastPathSegment();
        PreloadedDatabaseDefinition<?> definition = null;

        // Unparseable names leave definition null, so strict filters and the completion listener
        // skip this download.
        if (PreloadedDatabaseMetaData.isFilenameParseable(filename)) {
            PreloadedDatabaseMetaData metaData = PreloadedDatabaseMetaData.getInstance(filename);
            definition = PreloadedDatabases.getDefinitionByName(metaData.getName());
        }

        int progressInPercent = 0;
        // DownloadManager reports -1 for an unknown total, so the guard also prevents division by
        // zero. Multiplying before dividing keeps precision: 512 of 2048 bytes gives 51200 / 2048
        // = 25.
        if (totalBytes > 0) {
            progressInPercent = (int) (downloadedBytes * 100 / totalBytes);
        }

        DownloadStatus downloadStatus = getStatusFromCursorStatusValue(status);

        return new DatabaseDownload(id, lastModifiedTimestamp, downloadStatus, originalUri, filename, progressInPercent, file, definition);
    }

    /**
     * Only RUNNING, SUCCESSFUL and FAILED have their own mapping; everything else becomes PAUSED.
     */
    private DownloadStatus getStatusFromCursorStatusValue(int status) {
        DownloadStatus downloadStatus;
        switch (status) {
            case DownloadManager.STATUS_RUNNING:
                downloadStatus = DownloadStatus.RUNNING;
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                downloadStatus = DownloadStatus.DONE;
                break;

            case DownloadManager.STATUS_FAILED:
                downloadStatus = DownloadStatus.FAILED;
                break;

            case DownloadManager.STATUS_PAUSED:
            default:
                downloadStatus = DownloadStatus.PAUSED;
                break;
        }
        return downloadStatus;
    }

    /**
     * The checks run in order: definition, then status, then file. Each runs only if the earlier
     * ones passed. Rejected entries are removed in place through the iterator.
     */
    public List<DatabaseDownload> getFilteredDatabaseDownloads(DatabaseDownloadFilter filter) {
        List<DatabaseDownload> downloads = getDatabaseDownloads(filter.downloadIdFilter);

        Iterator<DatabaseDownload> downloadIter = downloads.iterator();
        while (downloadIter.hasNext()) {
            boolean allFiltersAllowed = true;
            DatabaseDownload download = downloadIter.next();

            if (allFiltersAllowed && filter.definitionFilter != null) {
                if (filter.isDefinitionFilterLoose) {
                    allFiltersAllowed = download.looselyMatchesDefinition(filter.definitionFilter);
                }
                else {
                    allFiltersAllowed = download.matchesDefinition(filter.definitionFilter);
                }
            }

            if (allFiltersAllowed && !filter.allowedStatuses.isEmpty()) {
                allFiltersAllowed = filter.allowedStatuses.contains(download.status);
            }

            if (allFiltersAllowed && filter.isValidDownloadedFileRequired) {
                allFiltersAllowed = download.isFileValid();
            }

            if (!allFiltersAllowed) {
                downloadIter.remove();
            }
        }

        return downloads;
    }

    /**
     * DownloadManager.remove returns the number of rows removed. When that is zero, the file is
     * deleted directly so it does not stay on disk. Errors are logged, not thrown.
     */
    public void removeDownload(DatabaseDownload download) {
        try {
            int numberRemoved = downloadManager.remove(download.id);

            // if the download cannot be removed through the DownloadManager,
            // also remove the file it points to
            if (numberRemoved <= 0 && download.isFileValid()) {
                FileUtils.deleteFileIfItExists(download.file);
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
    }

    public void removeDownloads(List<DatabaseDownload> downloads) {
        for (DatabaseDownload download : downloads) {
            removeDownload(download);
        }
    }

    /**
     * Order matters: earlier downloads for the definition are removed, leftover files are deleted,
     * and only then is the new request enqueued. definition must be non-null because its name is
     * read.
     */
    public void startDownload(PreloadedDatabaseDefinition<?> definition, Uri downloadUri, boolean enableCellularDataDownload) {
        // before a new download starts, all other downloads for the same definition are removed
        removeAllDatabaseDownloads(definition);

        File destinationFolder = AndroidDatabaseLocations.getDatabaseDownloadFolder(appContext);
        // The file is named after the last path segment of the download URI, so a retry count kept
        // in the URI fragment does not change the file name.
        File destination = new File(destinationFolder, downloadUri.getLastPathSegment());
        // Clears files for this definition's name in the destination folder so the new download
        // does not meet an old copy.
        DatabaseFileUtils.deleteExistingDatabaseFiles(destinationFolder, definition.name);

        // wifi is always allowed, mobile data only when requested
        int allowedNetworkTypes = DownloadManager.Request.NETWORK_WIFI;
        if (enableCellularDataDownload) {
            allowedNetworkTypes |= DownloadManager.Request.NETWORK_MOBILE;
        }

        // Roaming is never allowed. The Downloads UI entry and the running notification appear
        // only when the debug-user flag is set.
        DownloadManager.Request request = new DownloadManager.Request(downloadUri)
                .setAllowedNetworkTypes(allowedNetworkTypes)
                .setAllowedOverRoaming(false)
                .setDestinationUri(Uri.fromFile(destination))
                .setVisibleInDownloadsUi(LocalConfigurationFlags.DEBUG_USER)
                .setShowRunningNotification(LocalConfigurationFlags.DEBUG_USER);

        try {
            // The returned id is discarded; completions are matched later by the file name in the
            // source URI.
            downloadManager.enqueue(request);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Restarts the same source URI with mobile data allowed. download.definition must be non-null
     * because startDownload reads its name.
     */
    public void restartDownloadOverCellular(DatabaseDownload download) {
        removeDownload(download);
        startDownload(download.definition, download.originalUri, true);
    }

    /**
     * The loose filter with no status restriction removes every download whose file name starts
     * with the definition's name, including running ones.
     */
    public void removeAllDatabaseDownloads(PreloadedDatabaseDefinition<?> definition) {
        DatabaseDownloadFilter filter = new DatabaseDownloadFilter()
                .withDefinitionFilter(definition)
                .setDefinitionFilterModeToLoose();

        List<DatabaseDownload> downloads = getFilteredDatabaseDownloads(filter);
        removeDownloads(downloads);
    }
}
