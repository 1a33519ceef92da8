/*
 * Groups static helpers for two fixed package names. They test whether the running app is one of
 * those packages, test whether a package is installed, open a Context for another installed
 * package, build a launch intent, and decide whether this app should run the pedometer.
 */
package com.lorbebex.activitymonitor.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solveren.android.common.PackageUtils;
import com.lorbebex.common.android.utils.LaunchUtils;

public class SyncUtils {
    public static boolean isNoomWalk(Context appContext) {
        // Exact match against the running app's own package name, not whether the package is
        // installed.
        return appContext.getPackageName().equals("com.solveren.walk");
    }

    public static boolean isNoom(Context appContext) {
        return appContext.getPackageName().equals("com.lorbebex.noom");
    }

    public static boolean isNoomWalkInstalled(Context appContext) {
        return PackageUtils.isPackageInstalled(appContext, "com.solveren.walk");
    }

    public static boolean isNoomInstalled(Context appContext) {
        return PackageUtils.isPackageInstalled(appContext, "com.lorbebex.noom");
    }

    public static Context createNoomWalkContext(Context appContext) {
        return createContextForPackage(appContext, "com.solveren.walk");
    }

    public static Context createNoomContext(Context appContext) {
        return createContextForPackage(appContext, "com.lorbebex.noom");
    }

    /**
     * Returns null when the package is not installed. It also returns null when the lookup fails
     * after the install check, in which case it prints the stack trace. Flags of 0 give a context
     * for reading resources and paths without loading the other package's code.
     */
    public static Context createContextForPackage(Context appContext, String packageName) {
        if (PackageUtils.isPackageInstalled(appContext, packageName)) {
            try {
                return appContext.createPackageContext(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Intent getIntentToStartNoomWalkInsideNoom() {
        return LaunchUtils.createIntentToLaunchActivityToTop("com.solveren.walk", "com.solveren.walk.HomeActivity");
    }

    /**
     * True inside the walk app itself, or in any other app when the walk app is not installed. For
     * example, in another app with the walk app installed, it returns false.
     */
    public static boolean shouldActivatePedometer(Context appContext) {
    	return isNoomWalk(appContext) || !isNoomWalkInstalled(appContext);
    }
}
