package com.lorbebex.common.android.utils;

import android.net.Uri;

/**
 * What install attribution found when the app started: the deep link the user came through, if
 * any.
 */
public class AppsFlyerStartupResult {
    private final Uri deepLink;

    public AppsFlyerStartupResult(Uri deepLink) {
        this.deepLink = deepLink;
    }

    public boolean hasDeepLink() {
        return deepLink != null;
    }

    public Uri getDeepLink() {
        return deepLink;
    }
}
