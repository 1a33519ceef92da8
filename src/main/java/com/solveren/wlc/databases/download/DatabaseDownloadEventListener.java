/*
 * Handles the system's download-complete broadcast. It looks up the finished download by its id
 * and passes it to the manager of the preloaded database it belongs to, as either a failure or a
 * completion. Broadcasts without an id, ids that match anything other than exactly one download,
 * and downloads with no database definition are ignored.
 */
package com.solveren.wlc.databases.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DatabaseDownload;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DownloadStatus;

import java.util.List;

public class DatabaseDownloadEventListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // -1 is the fallback when the extra is missing, so the check below skips broadcasts
            // that carry no id.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (referenceId >= 0) {
                DatabaseUpdateDownloader downloader = new DatabaseUpdateDownloader(context);
                List<DatabaseDownload> downloads = downloader.getDatabaseDownloads(referenceId);
                // An empty list means the id is unknown or the query failed, because
                // getDatabaseDownloads logs failures and does not throw; such broadcasts are
                // dropped here.
                if (downloads.size() == 1) {
                    DatabaseDownload download = downloads.get(0);
                    // definition is null when the file name at the end of the source URI could not
                    // be parsed as database metadata.
                    if (download.definition != null) {
                        // Every status other than FAILED, including RUNNING and PAUSED, is
                        // reported as a completion.
                        if (download.status == DownloadStatus.FAILED) {
                            download.definition.getManager(context).onDatabaseUpdateDownloadFailed(download);
                        } else {
                            download.definition.getManager(context).onDatabaseUpdateDownloadCompleted(download);
                        }
                    }
                }
            }
        }
    }
}
