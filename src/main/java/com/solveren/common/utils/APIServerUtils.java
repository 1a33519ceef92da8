package com.solveren.common.utils;

import android.content.Context;

import com.lorbebex.CardioTrainer.LocalConfigurationFlags;

/**
 * Server URLs that name the calling app and its version, so the server can answer each app
 * version in its own way.
 */
public class APIServerUtils {

    /**
     * The flag's URL followed by the package name and the version, as path segments: paths for
     * the call are appended to the result.
     */
    public static String getServerUrlWithPackageAndVersion(Context context, Flag<String> serverUrl) {
        return serverUrl.value() + "/" + context.getPackageName() + "/" + LocalConfigurationFlags.VERSION;
    }
}
