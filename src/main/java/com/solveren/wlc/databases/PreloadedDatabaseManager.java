/*
 * Coordinates one preloaded database by delegating to three controllers built in the constructor:
 * local loading, update downloads, and installation of staged downloads. Database requests go to
 * the local controller, update notices and download callbacks to the download controller, and
 * install state and database reloaders to the installation controller. The installation controller
 * is given the other two, so they share state through it. Instances come from
 * PreloadedDatabaseDefinition.getManager, since the constructor is protected.
 */
package com.solveren.wlc.databases;

import android.content.Context;
import android.net.Uri;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader;
import com.solveren.wlc.databases.download.DownloadableDatabaseUpdateService;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.CrashUtils;

import java.io.File;

public class PreloadedDatabaseManager<R extends PreloadedDatabaseDefinition<R>> implements ReloadableSQLiteDatabaseFacade.ReloaderFactory {

    private Context appContext;

    private LocalDatabaseController<R> localController;
    private DatabaseDownloadController<R> downloadController;
    private DatabaseInstallationController<R> installationController;

    /**
     * Order matters: the installation controller takes the local and download controllers, so both
     * must exist before it is built; the local controller also gets this manager back.
     */
    protected PreloadedDatabaseManager(Context appContext, R definition) {
        this.appContext = appContext;

        localController = new LocalDatabaseController<R>(appContext, definition, this);
        downloadController = new DatabaseDownloadController<R>(appContext, definition);
        installationController = new DatabaseInstallationController<R>(appContext, definition, localController, downloadController);
    }

    public void ensureDatabaseIsAvailable() {
        // Passes a null listener, so this caller gets no callback about the outcome.
        requestDatabase(null);
    }

    public void ensureDatabaseIsAvailableAndCheckForNewestVersion(final int retryCount) {
        // Only the success callback is overridden; start and failure use the adapter's defaults.
        requestDatabase(new DatabaseLoadingAdapter<R>() {

            @Override
            public void onDatabaseAvailable(PreloadedDatabase<R> database) {
                // A little simple testing to be sure we can actually work with this database
                database.getDatabase().testViaSimpleSql();

                // Runs only after the simple SQL test returned, so a database that fails it never
                // starts a version check; retryCount passes through unchanged.
                DownloadableDatabaseUpdateService.initiateVersionCheck(appContext, database, retryCount);

                CrashUtils.populateCrashlyticsWithDatabaseVersion(database);
            }

        });
    }

    public void requestDatabase(DatabaseLoadingListener<R> listener) {
        localController.processDatabaseRequest(listener);
    }

    public void requestDatabaseWithWaitingDialog(FragmentContext fragmentContext,
                                                 PreloadedDatabaseWaitDialogController.WaitingDialogConfiguration configuration,
                                                 PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<R> listener) {
        PreloadedDatabaseWaitDialogController<R> waitDialogController = new PreloadedDatabaseWaitDialogController<R>(fragmentContext, configuration, listener);
        // The wait dialog controller is itself the loading listener, so it shows, dismisses and
        // reports on its own as callbacks arrive.
        requestDatabase(waitDialogController);
    }

    public boolean deleteDatabaseFile() {
        return localController.deleteDatabaseFile();
    }

    public void onNewDatabaseVersionAvailable(Uri downloadUri) {
        File databaseFile = localController.getDatabaseFile();
        // An update is downloaded only when a current file exists and opens; otherwise the URI is
        // dropped with no callback.
        if (databaseFile != null && localController.canOpenDatabaseFile(databaseFile)) {
            // The current file name gives the metadata, e.g. "foods.en.32.7.FULL.dat" gives name
            // foods, schema 32, version 7; a name not matching the pattern throws
            // RuntimeException.
            PreloadedDatabaseMetaData currentMetaData = PreloadedDatabaseMetaData.getInstance(databaseFile.getName());
            downloadController.downloadDatabaseFromUrl(downloadUri, currentMetaData);
        }
    }

    public PreloadedDatabaseMetaData getMetaData() {
        File databaseFile = localController.getDatabaseFile();
        // Returns null when there is no local database file instead of throwing.
        return databaseFile == null ? null : PreloadedDatabaseMetaData.getInstance(databaseFile.getName());
    }

    public void onDatabaseUpdateDownloadCompleted(DatabaseUpdateDownloader.DatabaseDownload databaseDownload) {
        downloadController.onDatabaseDownloadCompleted(databaseDownload);
    }

    public void onDatabaseUpdateDownloadFailed(DatabaseUpdateDownloader.DatabaseDownload databaseDownload) {
        downloadController.onDatabaseDownloadFailed(databaseDownload);
    }

    public void cleanupInvalidDownloadsIfFound() {
        downloadController.cleanupInvalidDownloadsIfFound();
    }

    public boolean isDownloadInstalling(DatabaseUpdateDownloader.DatabaseDownload databaseDownload) {
        return installationController.isDownloadInstalling(databaseDownload);
    }

    public boolean isDownloadedReadyToInstall() {
        return installationController.hasStagedDownloadReadyToInstall();
    }

    @Override
    public ReloadableSQLiteDatabaseFacade.DelegateReloader getReloader() {
        // The current singleton is handed over so the installation controller can build a reloader
        // for the database in use.
        PreloadedDatabase<R> currentDatabaseSingleton = localController.getDatabaseSingleton();
        return installationController.createNewDelegateReloader(currentDatabaseSingleton);
    }

//  =============================================================================================
//  Helpful nested classes
//  =============================================================================================

    public static interface DatabaseLoadingListener<T extends PreloadedDatabaseDefinition<T>> {

        public void onLoadingStarted();

        public void onDatabaseAvailable(PreloadedDatabase<T> database);

        public void onLoadingFailed(PreloadedDatabaseFailure reason);

    }

//  =============================================================================================
//  Helpful static utility
//  =============================================================================================

    protected static void logFailureToServer(
            Context appContext,
            PreloadedDatabaseDefinition<?> definition,
            PreloadedDatabaseFailure error,
            PreloadedDatabaseMetaData.SplitType splitType) {
        // Sends database name, split type and failure name; splitType must not be null, since
        // name() is called on it.
        CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.PRELOADED_DATABASE_FAILED)
                .withInfoComponent("db", definition.name)
                .withInfoComponent("type", splitType.name())
                .withInfoComponent("error", error.name())
                .send();
    }

}
