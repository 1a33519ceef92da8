/*
 * Provides the on-device copy of one preloaded database, unpacking it from the app's assets when
 * storage holds no usable copy. A request is answered at once when the stored file opens and its
 * metadata matches the copy packaged in the assets. Otherwise the listener is queued and an
 * asynchronous unpack starts, whose callbacks reopen the file and notify every queued listener.
 * The database object and its reloadable facade are created on the first successful open; later
 * opens only swap the facade's delegate, so code holding the facade keeps working across reloads.
 * Files that cannot be opened, are incompatible or appear more than once are deleted, so the next
 * request unpacks afresh.
 */
package com.solveren.wlc.databases;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.async.AsyncTaskListener;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.CrashUtils;
import com.lorbebex.common.android.utils.LocaleUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LocalDatabaseController<R extends PreloadedDatabaseDefinition<R>> {
    private Context appContext;
    private R definition;
    private PreloadedDatabase<R> database;
    /**
     * Filled by requests and drained by the unpack callbacks, so it is wrapped in a synchronized
     * set.
     */
    private Set<PreloadedDatabaseManager.DatabaseLoadingListener<R>> listeners;
    private ReloadableSQLiteDatabaseFacade databaseFacade;
    private ReloadableSQLiteDatabaseFacade.ReloaderFactory reloaderFactory;

    /**
     * Fallback asset folder, used when the folder for the current language has no file for this
     * database.
     */
    private static final String PRELOADED_DATABASE_DEFAULT_PATH = "preloadedDatabases";

    public LocalDatabaseController(
            Context appContext,
            R definition,
            ReloadableSQLiteDatabaseFacade.ReloaderFactory reloaderFactory) {
        this.appContext = appContext;
        this.definition = definition;
        this.listeners = Collections.synchronizedSet(new HashSet<PreloadedDatabaseManager.DatabaseLoadingListener<R>>());
        this.reloaderFactory = reloaderFactory;
    }

    public void processDatabaseRequest(PreloadedDatabaseManager.DatabaseLoadingListener<R> listener) {
        // Getting the singleton can itself open the stored file, or delete it when it is
        // incompatible, before any unpack is considered.
        PreloadedDatabase<R> database = getDatabaseSingleton();
        if (database != null) {
            // An available database is delivered synchronously on the calling thread, and the
            // listener is never queued.
            listener.onDatabaseAvailable(database);
        } else {
            // Storage can be missing, for example when EXTERNAL storage yields no folder; the
            // request then fails without unpacking.
            File destinationFolder = DatabaseFileUtils.getStorageLocation(appContext, definition);
            if (destinationFolder == null) {
                listener.onLoadingFailed(PreloadedDatabaseFailure.DESTINATION_NOT_MOUNTED);
            } else {
                if (listener != null) {
                    // Each queued listener gets the started callback, then exactly one completion
                    // or failure, after which the set is cleared.
                    listeners.add(listener);
                }

                AsyncTaskListener<R, PreloadedDatabaseFailure> unpackingListener =
                        new AsyncTaskListener<R, PreloadedDatabaseFailure>() {
                            @Override
                            public void onTaskCompleted(R result) {
                                LocalDatabaseController.this.onUnpackingCompleted(result);
                            }

                            @Override
                            public void onTaskStarted() {
                                LocalDatabaseController.this.onUnpackingStarted();
                            }

                            @Override
                            public void onTaskFailed(PreloadedDatabaseFailure failure) {
                                LocalDatabaseController.this.onUnpackingFailed(failure);
                            }
                        };
                // The asset path includes its folder, while the metadata is parsed from the bare
                // file name, so the unpacker knows both where to read and which version it is
                // installing.
                PreloadedDatabaseUnpacker.unpackDatabaseFromAssets(
                        appContext,
                        definition,
                        getDatabaseFileName(true),
                        getApkPackagedPreloadedDatabaseMetaData(),
                        destinationFolder,
                        unpackingListener);
            }
        }
    }

    public boolean deleteDatabaseFile() {
        return FileUtils.deleteFileIfItExists(getDatabaseFile());
    }

    protected synchronized PreloadedDatabase<R> getDatabaseSingleton() {
        PreloadedDatabase<R> databaseToReturn = null;

        /**
         * We still need to try and open if the database object is not set to
         * check whether the database is actually ready to use. If the database
         * object was set, then a previous attempt was already made and the
         * database is verified to be good.
         */
        if (database == null) {
            // A failed open leaves the database field null, so the next call retries the open.
            PreloadedDatabaseFailure openDatabaseFailure = openDatabaseIfAvailable();
            if (openDatabaseFailure != null) return databaseToReturn;
        }

        File databaseFile = getDatabaseFile();
        if (canOpenDatabaseFile(databaseFile)) {
            // Preloaded metadata is re-read from the assets on every call, so an app update that
            // ships a new asset file is noticed.
            database.updatePreloadedMetaData(getApkPackagedPreloadedDatabaseMetaData());
            boolean isLanguageCompatible = true;
            if (database.hasLanguageCode()) {
                // Language is compared only when the packaged file carries a language code; a
                // packaged de against an installed en marks the copy invalid.
                isLanguageCompatible = database.getLanguageCode().equals(database.getCurrentLanguageCode());
            }
            // The installed schema must equal the packaged schema exactly, so a packaged schema 5
            // against an installed 4 is rejected.
            boolean isSchemaCompatible = database.getSchemaVersion() == database.getCurrentSchemaVersion();
            boolean isValid = isLanguageCompatible && isSchemaCompatible;
            if (isValid && !isUpgradableFromApk(database)) {
                databaseToReturn = database;
            } else {
                // An incompatible or upgradable copy is deleted so the next request unpacks the
                // packaged one, and null is returned this time.
                deleteDatabaseFile();
            }
        }

        return databaseToReturn;
    }

    protected synchronized PreloadedDatabaseFailure openDatabaseIfAvailable() {
        PreloadedDatabaseFailure failure = null;

        File databaseFile = getDatabaseFile();
        if (!canOpenDatabaseFile(databaseFile)) {
            failure = PreloadedDatabaseFailure.CANNOT_OPEN;
        } else {
            PreloadedDatabaseMetaData preloadedMetaData = getApkPackagedPreloadedDatabaseMetaData();
            // Opened before any metadata check, so a file that exists but is not a readable SQLite
            // database is caught here.
            SQLiteDatabase sqliteDatabase = openSQLiteDatabase(databaseFile);
            if (sqliteDatabase == null) {
                try {
                    // The unopenable file is removed so the next request unpacks a fresh copy; a
                    // failed delete is only logged, and CANNOT_OPEN is still returned.
                    FileUtils.safeDeleteFile(databaseFile);
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                }
                failure = PreloadedDatabaseFailure.CANNOT_OPEN;
            } else {
                // Current metadata comes from the installed file's name, not from its contents.
                PreloadedDatabaseMetaData currentMetaData = PreloadedDatabaseMetaData.getInstance(databaseFile.getName());
                if (database != null) {
                    database.updateCurrentMetaData(currentMetaData);
                    // Reuses the existing database object and facade, so references already handed
                    // out point at the newly opened file.
                    databaseFacade.setDelegate(sqliteDatabase);
                } else {
                    databaseFacade = new ReloadableSQLiteDatabaseFacade(
                            appContext,
                            sqliteDatabase,
                            reloaderFactory,
                            new ReloadableSQLiteDatabaseFacade.DatabaseFacadeReloadListener() {

                                @Override
                                public void onDatabaseReloaded() {
                                    definition.onDatabaseReloaded();
                                    // Records the reloaded database's version for crash reports.
                                    CrashUtils.populateCrashlyticsWithDatabaseVersion(database);
                                }
                            });

                    database = new PreloadedDatabase<R>(databaseFacade, preloadedMetaData, currentMetaData);
                }
            }
        }

        return failure;
    }

    protected SQLiteDatabase openSQLiteDatabase(File databaseFile) {
        SQLiteDatabase sqliteDatabase = null;
        // No open-mode bit is set, so the file opens read-write without being created if missing,
        // and no localized collator is set up.
        int flags = SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        try {
            sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, flags);
        } catch (Throwable e) {
            // Every error is logged and turned into a null result, which callers treat as an
            // unopenable file.
            Crashlytics.logException(e);
        }
        return sqliteDatabase;
    }

    /**
     * Notes:
     * 1. We are NOT checking database metadata in this method. It is possible that
     * the database on disk is a good database, but also out of date.
     * 2. We are NOT checking if the database is actually in a working condition.
     * 3. We are checking if the unpacker is already running for this file or not.
     */
    protected boolean canOpenDatabaseFile(File databaseFile) {
        return databaseFile != null && databaseFile.exists() && databaseFile.canRead() &&
                FileAccess.getFileSize(databaseFile) > 0 && !PreloadedDatabaseUnpacker.isUnpackerRunningForDestination(databaseFile);
    }

    private PreloadedDatabaseMetaData getApkPackagedPreloadedDatabaseMetaData() {
        PreloadedDatabaseMetaData metaData;

        // Without the path only the asset file name is returned, which is what the metadata parser
        // reads.
        String preloadedDatabaseName = getDatabaseFileName(false);
        preloadedDatabaseName = DatabaseFileUtils.convertToFilenameFromResourceName(preloadedDatabaseName);
        metaData = PreloadedDatabaseMetaData.getInstance(preloadedDatabaseName);

        return metaData;
    }

    private String getDatabaseFileName(boolean addPath) {
        // The language folder is tried first: with a current language of de, the lookup tries
        // preloadedDatabases-de and then preloadedDatabases.
        String fullPath = "preloadedDatabases-" + LocaleUtils.getCurrentLanguage();
        String preloadedDatabaseName = getFileNameFromFileList(getAssetFileList(fullPath));
        if (preloadedDatabaseName == null) {
            fullPath = PRELOADED_DATABASE_DEFAULT_PATH;
            preloadedDatabaseName = getFileNameFromFileList(getAssetFileList(fullPath));
        }

        // We should ALWAYS have a preloaded database file. This is an exceptional case.
        // We need to find out under which conditions this might happen in the wild.
        if (preloadedDatabaseName == null) {
            Crashlytics.logException(new RuntimeException("Could not find filename for preloaded db for definition: " + definition.name + ", folder name: " + fullPath));
        }

        if (addPath) {
            // The folder comes from whichever lookup ran last, so the path points into the folder
            // that held the file, or into the default folder when neither did.
            preloadedDatabaseName = fullPath + "/" + preloadedDatabaseName;
        }
        return preloadedDatabaseName;
    }

    private String getFileNameFromFileList(String[] fileList) {
        if (fileList != null) {
            for (String filename : fileList) {
                // Asset names hold lowercase split types, so they are converted before parsing.
                // The raw asset name is returned, because that is the file's name inside the
                // assets.
                String resourceName = DatabaseFileUtils.convertToFilenameFromResourceName(filename);
                PreloadedDatabaseMetaData metaData = PreloadedDatabaseMetaData.getInstance(resourceName);
                // The first asset whose parsed name equals the definition's name wins, and later
                // matches in the same folder are ignored.
                if (metaData.getName().equals(definition.name)) {
                    return filename;
                }
            }
            return null;
        }
        return null;
    }

    private String[] getAssetFileList(String fullPath) {
        AssetManager assetManager = appContext.getAssets();
        String[] assetFileList = null;
        try {
            // An I/O error while listing the assets is printed and turned into a null list, which
            // the lookup treats as no file.
            assetFileList = assetManager.list(fullPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetFileList;
    }

    private boolean isUpgradableFromApk(PreloadedDatabase<R> database) {
        // Only a FULL packaged copy with a higher version than the installed one counts as an
        // upgrade: packaged 12 against installed 10 is upgradable, while a PARTIAL packaged copy
        // never is.
        return database.getSplitType() == PreloadedDatabaseMetaData.SplitType.FULL && (database.getDatabaseVersion() > database.getCurrentDatabaseVersion());
    }

    protected File getDatabaseFile() {
        File databaseFile = null;

        File storageLocation = DatabaseFileUtils.getStorageLocation(appContext, definition);
        if (storageLocation != null) {
            try {
                // Matches by stored filename only, with no resource-name conversion.
                databaseFile = DatabaseFileUtils.findDatabaseFile(definition.name, storageLocation, false);
            } catch (DatabaseFileUtils.MoreThanOneDatabaseFoundException e) {
                Crashlytics.logException(e);
                // Several copies of one database cannot be told apart, so all are deleted and null
                // is returned; the next request unpacks a single fresh copy.
                DatabaseFileUtils.deleteExistingDatabaseFiles(storageLocation, definition.name);
                return databaseFile;
            }
            // A file still named as an unpacker's temporary destination is not a finished
            // database, so it counts as absent.
            if (databaseFile != null && PreloadedDatabaseUnpacker.isTemporaryDestinationFile(databaseFile)) {
                databaseFile = null;
            }
        }

        return databaseFile;
    }

    private void onUnpackingCompleted(R definition) {
        // The unpacked file is opened through the same path as a stored file, so an unpack that
        // produced an unopenable file is reported as a failure.
        PreloadedDatabaseFailure failure = openDatabaseIfAvailable();
        if (failure != null) {
            onUnpackingFailed(failure);
        } else {
            // Listeners are cleared as they are notified, so each receives the database once;
            // later requests reach it through the synchronous path.
            for (PreloadedDatabaseManager.DatabaseLoadingListener<R> listener : copyListeners(true)) {
                listener.onDatabaseAvailable(database);
            }

            // Once we get a database, we can remove the "seen Dialog" flag.
            CalorificSettings calorificSettings = new CalorificSettings(appContext);
            calorificSettings.setSeenDownloadOverCellularDialog(false);
        }
    }

    private void onUnpackingStarted() {
        for (PreloadedDatabaseManager.DatabaseLoadingListener<R> listener : copyListeners(false)) {
            // The started callback goes to a copy without clearing, so the same listeners still
            // get the final callback.
            listener.onLoadingStarted();
        }
    }

    private void onUnpackingFailed(PreloadedDatabaseFailure error) {
        // Failures are reported with split type PARTIAL, whatever the packaged split type is.
        PreloadedDatabaseManager.logFailureToServer(appContext, definition, error, PreloadedDatabaseMetaData.SplitType.PARTIAL);
        for (PreloadedDatabaseManager.DatabaseLoadingListener<R> listener : copyListeners(true)) {
            listener.onLoadingFailed(error);
        }
    }

    /** Copies the waiting listeners under the set's lock, clearing them when they are done with. */
    private Set<PreloadedDatabaseManager.DatabaseLoadingListener<R>> copyListeners(boolean clear) {
        synchronized (listeners) {
            // Callbacks run on the copy outside the lock, so a listener that queues a new request
            // during its callback does not change the set being iterated.
            Set<PreloadedDatabaseManager.DatabaseLoadingListener<R>> copy = new HashSet<PreloadedDatabaseManager.DatabaseLoadingListener<R>>(listeners);
            if (clear) {
                listeners.clear();
            }
            return copy;
        }
    }
}
