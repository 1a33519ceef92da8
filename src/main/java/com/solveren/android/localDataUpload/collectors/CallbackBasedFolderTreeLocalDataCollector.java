package com.solveren.android.localDataUpload.collectors;

import android.content.Context;

import com.solveren.android.localDataUpload.LocalDataCollector;
import com.lorbebex.common.android.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Describes a folder tree, the folder and file name of which the callback gives, as JSON: each
 * entry has its name, size and last modified time, and folders list their children. The files
 * themselves are not packed.
 */
public class CallbackBasedFolderTreeLocalDataCollector implements LocalDataCollector {

    public interface FolderTreeLocalDataCollectorCallback {
        File getFolder(Context context);

        /**
         * The name of the JSON file inside the package.
         */
        String getFileName();
    }

    private final FolderTreeLocalDataCollectorCallback callback;

    public CallbackBasedFolderTreeLocalDataCollector(FolderTreeLocalDataCollectorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void collectLocalData(Context context, File workFolder, Map<File, String> filesToArchive) throws IOException {
        File folder = callback.getFolder(context);
        File treeFile = new File(workFolder, callback.getFileName());
        try {
            String treeJson = describe(folder).toString(2);
            FileUtils.copyStreamToFile(new ByteArrayInputStream(treeJson.getBytes("UTF-8")), treeFile);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        filesToArchive.put(treeFile, callback.getFileName());
    }

    private static JSONObject describe(File file) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("name", file.getName());
        entry.put("path", file.getAbsolutePath());
        entry.put("exists", file.exists());
        entry.put("lastModified", file.lastModified());
        if (file.isDirectory()) {
            JSONArray children = new JSONArray();
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File child : childFiles) {
                    children.put(describe(child));
                }
            }
            entry.put("children", children);
        } else {
            entry.put("size", file.length());
        }
        return entry;
    }
}
