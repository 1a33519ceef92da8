// Stand-in for Google Play services' Status (Play services stand-in): a status code, success when <= 0.
package com.google.android.gms.common.api;

public final class Status implements Result {
    /** The client was not connected when the call was made. */
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
