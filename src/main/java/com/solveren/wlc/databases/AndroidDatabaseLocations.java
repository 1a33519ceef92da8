package com.solveren.wlc.databases;

import android.content.Context;

import java.io.File;

/**
 * Folders on the app's external storage that hold the downloadable databases: the live databases,
 * the downloads as they arrive, and the unpacked downloads waiting to be installed. Each returns
 * null when external storage is not available.
 */
public class AndroidDatabaseLocations {

    private static final String DATABASE_FOLDER = "databases";
    private static final String DATABASE_DOWNLOAD_FOLDER = "databaseDownloads";
    private static final String DATABASE_STAGING_FOLDER = "databaseStaging";

    public static File getDatabaseFolder(Context context) {
        return context.getExternalFilesDir(DATABASE_FOLDER);
    }

    public static File getDatabaseDownloadFolder(Context context) {
        return context.getExternalFilesDir(DATABASE_DOWNLOAD_FOLDER);
    }

    public static File getDatabaseStagingFolder(Context context) {
        return context.getExternalFilesDir(DATABASE_STAGING_FOLDER);
    }
}
