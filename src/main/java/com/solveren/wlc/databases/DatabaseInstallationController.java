/*
 * Moves a fully downloaded and unpacked database from the staging folder into live storage.
 * hasStagedDownloadReadyToInstall and the reloader share getDatabaseFileReadyForInstallation. That
 * method first restarts completed downloads whose unpack was interrupted, then accepts only a
 * single openable staged file for the definition. The reloader from createNewDelegateReloader
 * captures the staged and live files when it is built; its reload deletes the live file, moves the
 * staged one into place, drops the download records, updates the current metadata and opens the
 * new file. isDownloadInstalling reports whether an unpack is still writing a download's staging
 * file.
 */
package com.solveren.wlc.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.wlc.databases.download.DatabaseUpdateDownloader;
import com.lorbebex.common.android.file.FileUtils;

import java.io.File;
import java.util.List;

public class DatabaseInstallationController<R extends PreloadedDatabaseDefinition<R>> {
    private R definition;
    private LocalDatabaseController<R> localController;
    private Context appContext;
    /**
     * Used only to trigger completion handling again for a download whose unpack was interrupted.
     */
    private DatabaseDownloadController<R> downloadController;

    public DatabaseInstallationController(Context appContext,
                                          R definition,
                                          LocalDatabaseController<R> localController,
                                          DatabaseDownloadController<R> downloadController) {
        this.appContext = appContext;
        this.definition = definition;
        this.localController = localController;
        this.downloadController = downloadController;
    }

    protected ReloadableSQLiteDatabaseFacade.DelegateReloader createNewDelegateReloader(final PreloadedDatabase<R> database) {
        // Both files are resolved once, when the reloader is built, and reload acts on these
        // captured files. Running the staging lookup here can already restart interrupted unpacks.
        final File stagedDatabaseFile = getDatabaseFileReadyForInstallation();
        final File existingDatabaseFile = localController.getDatabaseFile();

        ReloadableSQLiteDatabaseFacade.DelegateReloader reloader = new ReloadableSQLiteDatabaseFacade.DelegateReloader() {
            @Override
            public boolean isReloadNeeded() {
                // A null staged file means nothing was ready when the reloader was built; reload
                // dereferences the staged file, so it must run only after this returns true.
                return stagedDatabaseFile != null;
            }

            @Override
            public SQLiteDatabase reload() {
                File storageLocation = DatabaseFileUtils.getStorageLocation(appContext, definition);
                if (storageLocation == null) {
                    throw new IllegalStateException("Database storage location is unavailable");
                }

                // The old file is removed before the move because findDatabaseFile throws when two
                // files of the same database name sit in storage.
                if (existingDatabaseFile != null && existingDatabaseFile.exists()) {
                    FileUtils.safeDeleteFile(existingDatabaseFile);
                }

                // The staged name is kept, so the metadata parsed from it below describes the
                // version now installed.
                File destinationPath = new File(storageLocation, stagedDatabaseFile.getName());
                FileUtils.moveFile(appContext, stagedDatabaseFile, destinationPath);

                DatabaseUpdateDownloader downloader = new DatabaseUpdateDownloader(appContext);
                // Download records for this definition are cleared once the file is in place, so
                // the completed download is not staged or installed again.
                downloader.removeAllDatabaseDownloads(definition);

                PreloadedDatabaseMetaData newMetaData = PreloadedDatabaseMetaData.getInstance(destinationPath.getName());
                database.updateCurrentMetaData(newMetaData);

                // Returns null if SQLite cannot open the moved file, since openSQLiteDatabase logs
                // and swallows the error.
                return localController.openSQLiteDatabase(destinationPath);
            }
        };
        return reloader;

    }

    public boolean hasStagedDownloadReadyToInstall() {
        return getDatabaseFileReadyForInstallation() != null;
    }

    private File getDatabaseFileReadyForInstallation() {
        File result;
        File stagingFolder = AndroidDatabaseLocations.getDatabaseStagingFolder(appContext);

        if (stagingFolder == null) {
            result = null;
        } else if (!FileUtils.doesDirectoryExists(stagingFolder) || FileUtils.isDirectoryEmpty(stagingFolder)) {
            result = null;
        } else {
            // Runs before the lookup so an interrupted unpack is deleted and restarted instead of
            // being picked up as a half-written file.
            cleanupAndRestartStagingIfNeeded(stagingFolder);

            File[] expectedStagingDatabaseFiles = DatabaseFileUtils.findDatabaseFiles(definition.name, stagingFolder, false);
            // Zero matches and several matches both count as nothing ready, so an ambiguous
            // staging folder is never installed.
            if (expectedStagingDatabaseFiles.length != 1) {
                result = null;
            } else {
                File candidateFile = expectedStagingDatabaseFiles[0];
                // The candidate must exist, be readable and non-empty, and must not still be
                // written by an unpacker.
                result = localController.canOpenDatabaseFile(candidateFile) ? candidateFile : null;
            }
        }

        return result;
    }

    public boolean isDownloadInstalling(DatabaseUpdateDownloader.DatabaseDownload download) {
        boolean isInstalling;

        // Only downloads with status DONE can be unpacking; any other status returns false.
        if (download.status != DatabaseUpdateDownloader.DownloadStatus.DONE) {
            isInstalling = false;
        } else {
            File stagingFolder = AndroidDatabaseLocations.getDatabaseStagingFolder(appContext);
            if (stagingFolder == null) {
                isInstalling = false;
            } else {
                // The staging file is derived from the last segment of the download URI, the same
                // mapping the cleanup below uses, so both agree on which file belongs to a
                // download.
                String downloadFilename = download.originalUri.getLastPathSegment();
                final File destination = PreloadedDatabaseUnpacker.getDestinationFromSourceFilename(
                        downloadFilename,
                        stagingFolder);
                isInstalling = PreloadedDatabaseUnpacker.isUnpackerRunningForDestination(destination);
            }
        }

        return isInstalling;
    }

    private void cleanupAndRestartStagingIfNeeded(File stagingFolder) {
        DatabaseUpdateDownloader downloader = new DatabaseUpdateDownloader(appContext);
        DatabaseUpdateDownloader.DatabaseDownloadFilter completedDownloads = new DatabaseUpdateDownloader.DatabaseDownloadFilter()
                .withDefinitionFilter(definition)
                .withStatusFilter(DatabaseUpdateDownloader.DownloadStatus.DONE);

        List<DatabaseUpdateDownloader.DatabaseDownload> filteredDatabaseDownloads =
                downloader.getFilteredDatabaseDownloads(completedDownloads);
        for (DatabaseUpdateDownloader.DatabaseDownload download : filteredDatabaseDownloads) {
            // A running unpacker still owns its files, so they are left alone.
            if (isDownloadInstalling(download)) {
                continue;
            }

            File stagingDestination = PreloadedDatabaseUnpacker.
                    getDestinationFromSourceFilename(download.originalUri.getLastPathSegment(), stagingFolder);
            File temporaryDestination = PreloadedDatabaseUnpacker
                    .getTemporaryDestinationFromFile(stagingDestination);

            // A final file with no temporary file beside it means the unpack finished. A temporary
            // file still present, or a missing final file, means the unpack was interrupted.
            if (stagingDestination.exists() && !temporaryDestination.exists()) {
                // done
                continue;
            }

            // Both the partial temporary file and any final file are removed first, so the
            // restarted unpack begins from an empty destination.
            FileUtils.deleteFileIfItExists(temporaryDestination);
            FileUtils.deleteFileIfItExists(stagingDestination);

            // Hands the download back as if it had just completed, so its completion handling runs
            // again.
            downloadController.onDatabaseDownloadCompleted(download);
        }
    }

}
