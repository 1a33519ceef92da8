package com.lorbebex.noom;

import android.app.Activity;
import android.content.Context;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.Flag;
import com.solveren.wlc.databases.PreloadedDatabases;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.communication.ScheduledBackgroundTaskManager;

import java.io.File;

import org.json.JSONObject;

public class ResetUtils {

  /**
   * Built once when the class loads, from the data server URL the flag holds at that moment.
   */
  public static Flag<String> NOOM_RESET_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/NoomTrainerServer/NoomTrainer/resetNoomUser_20120806");

  /**
   * Reset the entire app
   *
   * @param activity The current activity
   */
  public static void resetNoom(Activity activity)
  {
    // The server request goes first because the local wipe deletes the stored access code and then
    // kills the process. Its result is ignored, so the local reset happens even if the server call
    // fails.
    resetNoomDataOnSever(activity);
    clearApplicationDataCancelAlarmsAndShutDown(activity);
  }

  /**
   * Asks the server to reset the user's data.
   *
   * @param androidContext Context
   * @return whether the request was sent without an error
   */
  public static boolean resetNoomDataOnSever(Context androidContext)
  {
    // Every Throwable is caught and printed, so a failure only shows up as a false return.
    boolean succeeded = false;
    try
    {
      String accessCode = (new AccessCodeSettings(androidContext)).getAccessCode();
      JSONObject postRequestData = new JSONObject();
      postRequestData.put("accessCode", accessCode);

      CoachBaseApi.secure().postJsonRequest(NOOM_RESET_URL.value(), postRequestData.toString());
      succeeded = true;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    return succeeded;
  }

  /**
   * Reset the app on the local client
   *
   * @param activity The current activity
   */
  public static void clearApplicationDataAndShutDown(Activity activity)
  {
    clearApplicationData(activity);
    PreloadedDatabases.clearDatabaseFoldersAndFiles(activity);
    // The process is killed last, so nothing held in memory from before the wipe lives on.
    shutDown(activity);
  }

  /**
   * Reset the app on the local client and cancel existing alarms
   *
   * @param activity The current activity
   */
  public static void clearApplicationDataCancelAlarmsAndShutDown(Activity activity)
  {
    // Scheduled tasks are cancelled before the data they use is deleted.
    ScheduledBackgroundTaskManager.cancelScheduledTasks(activity);
    clearApplicationDataAndShutDown(activity);
  }

  /**
   * Kill the app
   *
   * @param activity The current activity
   */
  public static void shutDown(Activity activity)
  {
    activity.finish();
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Performs a total client reset.
   * Deletes everything in this application's data directory except for the 'lib' directory.
   *
   * @param androidContext Context
   */
  public static void clearApplicationData(Context androidContext)
  {
    Context applicationContext = BaseApplication.getApplication(androidContext);
    File cacheDirectory = applicationContext.getCacheDir();
    // The cache directory's parent is the application's data directory.
    File applicationDirectory = new File( cacheDirectory.getParent() );

    if (applicationDirectory.exists()) {
      String[] fileNames = applicationDirectory.list();
      for (String fileName : fileNames)
      {
        // Everything in that directory except "lib" is deleted, including subdirectories.
        if (!fileName.equals("lib"))
        {
          FileUtils.deleteDirectory(new File(applicationDirectory, fileName));
        }
      }
    }
  }

  /**
   * Clears this application cache.
   *
   * @param androidContext Context
   */
  public static void clearApplicationCache(Context androidContext)
  {
    Context applicationContext = BaseApplication.getApplication(androidContext);
    File cacheDirectory = applicationContext.getCacheDir();

    if (cacheDirectory.exists()) {
      // Subdirectories are deleted whole and plain files one by one. The cache directory itself is
      // kept.
      for (File caches : cacheDirectory.listFiles())   {
        if (caches.isDirectory())
          FileUtils.deleteDirectory(caches);
        else
          FileUtils.safeDeleteFile(caches);
      }
    }
  }

}
