// Stand-in for the Samsung Health tracker SDK's TrackerTileManager (a device SDK, absent here): it can
// only be made once Shealth is initialized, and Shealth never initializes on this device.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

public class TrackerTileManager {
    public TrackerTileManager(Context context) {
        throw new IllegalArgumentException("Shealth is not initialized");
    }

    public void post(TrackerTile tile) {
    }
}
