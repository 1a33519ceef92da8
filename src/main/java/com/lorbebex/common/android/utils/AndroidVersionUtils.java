/*
 * Static checks that compare the device's API level, Build.VERSION.SDK_INT, against fixed platform
 * version codes; each returns true on that version and every later one.
 */
package com.lorbebex.common.android.utils;

import android.os.Build;

public class AndroidVersionUtils {

    public static boolean isVersionJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isVersionJellyBeanMr2OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isVersionKitKatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isVersionLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
