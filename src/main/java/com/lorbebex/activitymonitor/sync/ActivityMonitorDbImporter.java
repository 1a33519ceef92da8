/*
 * Copies a named database file from one installed package's database directory to another's. It
 * returns true only when the copy succeeds. A static flag decides whether a failed copy is
 * swallowed and reported as false, or rethrown as an ActivityMonitorSyncException.
 */
package com.lorbebex.activitymonitor.sync;

import android.content.Context;

import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.File;
import java.io.IOException;

public class ActivityMonitorDbImporter {
	/**
	 * Defaults to false, so copy failures only log and return false.
	 */
	public static Flag<Boolean> EXCEPTION_ON_ACTIVITY_MONITOR_IMPORT_FAILURE = Flag.setValue(false);
	
    /**
     * Uses a fixed source package, target package and database name, and never replaces an
     * existing target file.
     */
    public static boolean importDbFileFromNoom(Context appContext) {
        return importDbFile(appContext, "com.lorbebex.noom",
                "com.solveren.walk", "activityMonitorDb", false);
    }

    public static boolean importDbFile(Context appContext, String sourcePackageName,
            String targetPackageName, String dbFileName, boolean overwriteExistingDbFile) {
        // A null context means the package is not installed or could not be opened.
        final Context sourceContext = SyncUtils.createContextForPackage(appContext, sourcePackageName);
        if (sourceContext == null) {
            return false;
        }

        final Context targetContext = SyncUtils.createContextForPackage(appContext, targetPackageName);
        if ((sourceContext == null) || (targetContext == null)) {
            return false;
        }

        final File sourceDbFile = sourceContext.getDatabasePath(dbFileName);
        final File targetDbFile = targetContext.getDatabasePath(dbFileName);
        if (!sourceDbFile.exists()) {
            return false;
        }
        // Unless overwriting is requested, an existing target file is left untouched and the call
        // reports false.
        if (!overwriteExistingDbFile && targetDbFile.exists()) {
            return false;
        }

        try {
            FileUtils.copy(sourceDbFile, targetDbFile);
            return true;
        } catch (IOException e) {
            DebugUtils.debugLogException(ActivityMonitorDbImporter.class.getSimpleName(), e);
            if (EXCEPTION_ON_ACTIVITY_MONITOR_IMPORT_FAILURE.value()) {
            	// File.length() gives 0 for a missing file, so a target that was never created
            	// shows a length of 0.
            	throw new ActivityMonitorSyncException(e, sourceDbFile.length(), targetDbFile.length());
            }
        }

        return false;
    }
}
