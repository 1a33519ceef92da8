/*
 * Adds each file directly inside the app's shared_prefs folder to the package as
 * shared_prefs/<name>, pointing at the file itself rather than a copy, so the work folder is not
 * used.
 */
package com.solveren.android.localDataUpload.collectors;

import android.content.Context;

import com.solveren.android.localDataUpload.LocalDataCollector;

import java.io.File;
import java.util.Map;

/**
 * Packs the application's shared preference files under "shared_prefs/".
 */
public class SettingsFilesLocalDataCollector implements LocalDataCollector {

    private static final String SHARED_PREFERENCES_FOLDER = "shared_prefs";

    @Override
    public void collectLocalData(Context context, File workFolder, Map<File, String> filesToArchive) {
        File settingsFolder = new File(context.getApplicationInfo().dataDir, SHARED_PREFERENCES_FOLDER);
        File[] settingsFiles = settingsFolder.listFiles();
        // listFiles gives null when the folder is missing or cannot be read; then nothing is
        // added.
        if (settingsFiles == null) {
            return;
        }
        for (File settingsFile : settingsFiles) {
            // Only plain files are added; subfolders are left out.
            if (settingsFile.isFile()) {
                filesToArchive.put(settingsFile, SHARED_PREFERENCES_FOLDER + "/" + settingsFile.getName());
            }
        }
    }
}
