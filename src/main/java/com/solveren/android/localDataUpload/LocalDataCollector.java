package com.solveren.android.localDataUpload;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Gathers one kind of local data for a local data package.
 */
public interface LocalDataCollector {
    /**
     * Adds the files to pack to filesToArchive, each with its name inside the package. Files the
     * collector has to write first go into workFolder, which is removed after the upload.
     */
    void collectLocalData(Context context, File workFolder, Map<File, String> filesToArchive) throws IOException;
}
