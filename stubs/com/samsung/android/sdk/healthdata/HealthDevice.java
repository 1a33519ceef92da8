// Stand-in for the Samsung Health data SDK's HealthDevice (a device SDK, absent here): a device known to
// Samsung Health, by UUID.
package com.samsung.android.sdk.healthdata;

public class HealthDevice {
    private final String uuid;

    HealthDevice(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
