/*
 * Groups several uploaders into one asynchronous task that is started only when at least one of
 * them has pending data. maybeExecute polls each uploader's hasDataToUpload and, if any answers
 * yes, calls executeInParallel. performInBackground then calls upload on every registered uploader
 * in the order added, including those that reported nothing.
 */
package com.lorbebex.common.upload;

import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class BackgroundDataUploaderTask extends NoomAsyncTask<Void, Void, Void> {
    public interface BackgroundDataUploader {
        boolean hasDataToUpload();
        void upload();
    }

    private List<BackgroundDataUploader> dataUploaders = new ArrayList<BackgroundDataUploader>();

    public BackgroundDataUploaderTask(Context context, BackgroundDataUploader... uploaders) {
        super(context);
        for (BackgroundDataUploader uploader : uploaders) {
            dataUploaders.add(uploader);
        }
    }

    public void addUploader(BackgroundDataUploader dataUploader) {
        dataUploaders.add(dataUploader);
    }

    public void maybeExecute() {
        if (hasDataToUpload()) {
            DebugUtils.debugVLog(3, "Backup", "hasDataToUpload");
            executeInParallel();
        } else {
            DebugUtils.debugVLog(3, "Backup", "no Data to Upload");
        }
    }

    private boolean hasDataToUpload() {
        for (BackgroundDataUploader dataUploader : dataUploaders) {
            // Stops at the first uploader with data, so later uploaders are not queried.
            if (dataUploader.hasDataToUpload()) return true;
        }

        return false;
    }

    @Override
    public Void performInBackground(Void... params) {
        for (BackgroundDataUploader dataUploader : dataUploaders) {
            dataUploader.upload();
        }

        return null;
    }
}
