// Stand-in for the Samsung Health tracker SDK's TrackerEventListener (a device SDK, absent here): the
// callbacks Samsung Health makes to a tracker app.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

public interface TrackerEventListener {
    void onCreate(Context context, String trackerId);

    void onSubscribed(Context context, String trackerId);

    void onUnsubscribed(Context context, String trackerId);

    void onTileRequested(Context context, String trackerId, String tileId);

    void onTileRemoved(Context context, String trackerId, String tileId);

    void onPaused(Context context, String trackerId);
}
