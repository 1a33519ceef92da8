/*
 * Adds each file named in the context's database list under databases/<name>, pointing at the live
 * file rather than a copy in the work folder.
 */
package com.solveren.android.localDataUpload.collectors;

import android.content.Context;

import com.solveren.android.localDataUpload.LocalDataCollector;

import java.io.File;
import java.util.Map;

/**
 * Packs every SQLite database file of the application, with its journal files, under "databases/".
 */
public class SqliteDatabasesLocalDataCollector implements LocalDataCollector {

    @Override
    public void collectLocalData(Context context, File workFolder, Map<File, String> filesToArchive) {
        for (String databaseName : context.databaseList()) {
            File databaseFile = context.getDatabasePath(databaseName);
            // A listed name with no regular file behind it is skipped.
            if (databaseFile.isFile()) {
                filesToArchive.put(databaseFile, "databases/" + databaseName);
            }
        }
    }
}
