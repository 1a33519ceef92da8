// Stand-in for the Samsung Health data SDK's HealthDeviceManager (a device SDK, absent here): needs a
// connected store, which this device never has.
package com.samsung.android.sdk.healthdata;

public class HealthDeviceManager {
    private final HealthDataStore store;

    public HealthDeviceManager(HealthDataStore store) {
        this.store = store;
    }

    public HealthDevice getLocalDevice() {
        HealthDataStore.checkConnected(store);
        return null;
    }
}
