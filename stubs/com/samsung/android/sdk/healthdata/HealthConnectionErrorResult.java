// Stand-in for the Samsung Health data SDK's HealthConnectionErrorResult (a device SDK, absent here): why
// a HealthDataStore could not connect.
package com.samsung.android.sdk.healthdata;

public class HealthConnectionErrorResult {
    public static final int PLATFORM_NOT_INSTALLED = 2;

    private final int errorCode;

    HealthConnectionErrorResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
