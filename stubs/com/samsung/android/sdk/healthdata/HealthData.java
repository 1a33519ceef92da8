// Stand-in for the Samsung Health data SDK's HealthData (a device SDK, absent here): one record's values
// by property name, and the device it comes from.
package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;

public class HealthData {
    private final ContentValues values = new ContentValues();
    private String sourceDevice;

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void setSourceDevice(String deviceUuid) {
        sourceDevice = deviceUuid;
    }
}
