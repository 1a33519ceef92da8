// Stand-in for the Samsung Health data SDK's HealthDataService (a device SDK, absent here). Nothing to
// set up here; the missing platform is reported when a HealthDataStore tries to connect.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {
    public void initialize(Context context) {
    }
}
