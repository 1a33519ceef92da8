/*
 * Answers a connectivity question from the system ConnectivityManager alone, without making any
 * network call.
 */
package com.solveren.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {

    /**
     * Whether a network connection is up or being set up.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, this reports offline instead of throwing.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, while a network that is still connecting counts as
        // online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
