/*
 * Gives the callback collector the app's data directory as the root to describe, and a fixed name
 * for the resulting JSON file in the package.
 */
package com.solveren.android.localDataUpload.collectors;

import android.content.Context;

import java.io.File;

/**
 * Describes the tree of the application's own data folder.
 */
public class ApplicationDataFolderTreeLocalDataCollector extends CallbackBasedFolderTreeLocalDataCollector {

    public ApplicationDataFolderTreeLocalDataCollector() {
        super(new FolderTreeLocalDataCollectorCallback() {
            @Override
            public File getFolder(Context context) {
                // dataDir is the root of the app's private storage, so shared_prefs and databases
                // fall inside the tree.
                return new File(context.getApplicationInfo().dataDir);
            }

            @Override
            public String getFileName() {
                return "applicationDataFolderTree.json";
            }
        });
    }
}
