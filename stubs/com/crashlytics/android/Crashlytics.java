// Stand-in for the Crashlytics SDK (not served): crash reports, breadcrumbs and keys go to android.util.Log
// instead of a reporting service. Only the members the app calls.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, String.valueOf(tag), String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email = " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier = " + identifier);
    }
}
