/*
 * Keeps the autopause detector in step with the user's autopause interval preference. The
 * constructor registers the instance on the application shared preferences. When the interval key
 * changes, the value read back from user settings decides what happens: detection either stops, or
 * starts (only while the workout is running) and has its interval refreshed. freeResources
 * unregisters the listener again.
 */
package com.solveren.android.exerciselogging.tracking.autopause;

import android.content.Context;
import android.content.SharedPreferences;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class AutopauseConfigurator implements SharedPreferences.OnSharedPreferenceChangeListener
{
   private Context appContext;

   protected AutopauseDetector detector;
   protected UserSettings userSettings;
   protected WorkoutManager workoutManager;

   /**
    * An interval of zero seconds means autopause is turned off.
    */
   public static final int AUTOPAUSE_DISABLED = 0;

   AutopauseConfigurator(Context applicationContext, AutopauseDetector detector, UserSettings userSettings, WorkoutManager workoutManager)
   {
      this.appContext = applicationContext;

      this.detector = detector;
      this.userSettings = userSettings;
      this.workoutManager = workoutManager;

      SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(applicationContext);
      sharedPrefs.registerOnSharedPreferenceChangeListener(this);
   }

   /**
    * Leaves every field unset and registers no preference listener.
    */
   protected AutopauseConfigurator()
   {
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
   {
      // Changes to any other preference key are ignored; the key is matched against a string
      // resource.
      if (key.equals(appContext.getString(R.string.key_autopause_interval)))
      {
         int autopauseInterval = userSettings.getAutopauseIntervalInSeconds();
         notifyDetector(autopauseInterval);
      }
   }

   protected void notifyDetector(int autopauseIntervalInSeconds)
   {
      if (autopauseIntervalInSeconds == AUTOPAUSE_DISABLED)
      {
         detector.stopDetection();
      }
      else
      {
         // Detection is started only when it is not already running and the workout is running, so
         // changing the setting while paused or stopped does not begin listening for locations.
         if (detector.isDetecting() == false && workoutManager.getState() == WorkoutManager.State.RUNNING)
         {
            detector.startDetection();
         }

         // Runs in both cases: the detector rereads the setting itself and applies the exercise
         // factor, rather than using the value passed in here.
         detector.updateAutopauseInterval();
      }
   }

   public void freeResources()
   {
      SharedPreferences sharedPrefs = ApplicationPreferences.getApplicationPrefs(appContext);
      sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
   }
}
