// Stand-in for the Flurry analytics SDK (not served): events are written to android.util.Log and sent nowhere.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        Log.d(TAG, (timed ? "timed event " : "event ") + eventName + " " + parameters);
    }

    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        Log.d(TAG, "end timed event " + eventName + " " + parameters);
    }
}
