/*
 * Detects a first install or an upgrade at startup by comparing the version stored in the
 * application preferences with the current version, then runs one-time migration steps.
 * handleUpgradeAndSetDefaults is the entry point. handleUpgrades first refreshes
 * DefaultConfigurationFlags.VERSION from the manifest. On a fresh install it records the version.
 * On an upgrade it stores the new version, sets the intro flag, runs the migrations for the
 * running package, clears the cache and preloads content. Default preferences are initialized only
 * after that. isAppOutOfDate separately compares the installed versionName with a required
 * minimum.
 */
package com.lorbebex.CardioTrainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.android.common.replication.ItemUploadStatusTable;
import com.solveren.android.common.replication.ReplicationSettings;
import com.solveren.android.exerciselogging.settings.PreferenceUtils;
import com.solveren.android.foodlogging.PersonalFoodAssociationsTable;
import com.solveren.common.utils.VersionStringUtils;
import com.solveren.wlc.databases.DatabaseFileUtils;
import com.lorbebex.CardioTrainer.weightloss.reminders.Last7DaysNotificationSettings;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.DatabaseUpgradeUtils;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.GCMIntentService;
import com.lorbebex.noom.ResetUtils;
import com.lorbebex.noom.communication.NoomPingingUtils;
import com.lorbebex.noom.communication.NoomServerNotifier;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.noom.trainer.goals.content.TaskContentPreloadingUtils;
import com.lorbebex.noom.trainer.notification.TaskNotifier;
import com.lorbebex.resources.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class VersionUtils
{
	private Context appContext = null;

	public VersionUtils(Context appContext)
	{
		this.appContext = appContext;
	}

	public static void handleUpgradeAndSetDefaults(Context appContext){
		VersionUtils versionUtils = new VersionUtils(appContext);
		versionUtils.handleUpgrades(); // Must be before initializeDefaultPreferences() !
		PreferenceUtils.initializeDefaultPreferences(appContext);
	}
	
	/**
	 * Acts only when the current version string is exactly 1.1.0; every other version leaves the
	 * GPS filter untouched.
	 */
	protected void ensureGpsFilterIsGoodOrHigherInVersion1_1_0()
	{
		// In version 1.1.0, make sure the GPS filter is at least "Good".
		if (LocalConfigurationFlags.VERSION.equals("1.1.0"))
		{
			PreferenceUtils.ensureGoodOrHigherGpsFilter(appContext);
		}
	}
	
	protected void initializeVersionStringFromManifest()
	{
		try
		{
			// The flag value 0 requests no extra package data, and only versionName is used. If
			// the package cannot be found, the stack trace is printed and VERSION keeps its
			// compiled-in default.
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			DefaultConfigurationFlags.VERSION = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public void handleUpgrades()
	{
		initializeVersionStringFromManifest();

		SharedPreferences prefs = ApplicationPreferences.getApplicationPrefs(appContext);

		if (prefs != null)
		{
			// A null stored version means none was ever recorded, which is the fresh-install case.
			String prevVersion = prefs.getString(appContext.getString(R.string.key_version), null);

			if (prevVersion == null)
			{
				// On a fresh install, both the install version and the stored version are set to
				// the current one. No migration steps run, because isFirstTimeUseAfterUpgrade is
				// false for a null prevVersion.
				new VersionSettings(appContext).setInstallVersion(LocalConfigurationFlags.VERSION);
				prefs.edit().putString(appContext.getString(R.string.key_version), LocalConfigurationFlags.VERSION).commit();
			}

			// Example: a stored 3.2.8 with a current 3.6.5 enters this block once. The stored
			// version is then rewritten, so the next start sees equal strings and skips the block.
			// The test is plain string inequality, so any change at all counts.
			if (isFirstTimeUseAfterUpgrade(prevVersion))
			{
				DebugUtils.debugLog("VersionUtils", "upgrading from " + prevVersion + " to " + LocalConfigurationFlags.VERSION);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(appContext.getString(R.string.key_need_show_intro), true);
				editor.putString(appContext.getString(R.string.key_version),LocalConfigurationFlags.VERSION);
				// commit writes synchronously, so the new version is persisted before the
				// migrations below run.
				editor.commit();

				// Only these two package names get migrations. Any other package still clears the
				// cache and preloads content.
				boolean isHealth = appContext.getPackageName().equals("com.solveren.health");
				boolean isCoach = appContext.getPackageName().equals("com.lorbebex.noom");

				if (isCoach) {
					handleCoachUpgrades(prevVersion);
				} else if (isHealth) {
					handleHealthUpgrades(prevVersion);
				}

                ResetUtils.clearApplicationCache(appContext);
				TaskContentPreloadingUtils.preloadCoachContent(appContext);
			}
		}
	}

	private void handleHealthUpgrades(String prevVersion) {
		// Each step has its own version check against prevVersion. An upgrade that spans several
		// versions runs every matching step, in the order written.
		if (VersionStringUtils.isVersionGreaterOrEqual("1.0.4", prevVersion, true)) {
			// Reset the GCM token.
			resetGCMToken();
		}

        if (VersionStringUtils.isVersionGreaterOrEqual("1.0.5", prevVersion, true)) {
            // Clear the upload status tables so that the data gets uploaded again.

            // Clear Activity Monitor db
            ItemUploadStatusTable.clearTable(ActivityMonitorDatabase.getInstance(appContext).getWritableDatabase());

            // Clear Food Tracker db
            ItemUploadStatusTable.clearTable(CalorificDatabase.getInstance(appContext).getWritableDatabase());

            // Clear Trainer Activity db
            ItemUploadStatusTable.clearTable(NoomDatabase.getInstance(appContext).getWritableDatabase());
        }

	}

	private void handleCoachUpgrades(String prevVersion) {
		// Disable the 7-day summary reminder unless the user has set it.
		Last7DaysNotificationSettings last7DayNotificationSettings = new Last7DaysNotificationSettings(appContext);
		// This call runs on every coach upgrade and has no version check.
		last7DayNotificationSettings.disable7DaySummaryByDefaultIfNeverSet();
		// Unlike the other checks, this one passes prevVersion first and negates the result.
		if (!VersionStringUtils.isVersionGreaterOrEqual(prevVersion, "2.0.6", true)) {
			// Let the server know that the app was opened.
			NoomServerNotifier noomServerNotifier = new NoomServerNotifier(appContext);
			noomServerNotifier.markAppWasOpenedForFirstTime();
		}
		if (VersionStringUtils.isVersionGreaterOrEqual("3.0.1", prevVersion, true)) {
			// Clear schedule for old goal reminders
			NoomPingingUtils.cancelAlarm(appContext, TaskNotifier.class, null);
		}

		if (VersionStringUtils.isVersionGreaterOrEqual("3.2.2", prevVersion, true)) {
			// Set the current generation of calorific replication settings to
			// max( generation in calorific replication settings , FINAL_REPLICATION_GENERATION )
			updateCalorificCurrentGeneration();
		}

		if (VersionStringUtils.isVersionGreaterOrEqual("3.2.8", prevVersion, true)) {
			// Move the first day of training from the settings file into the settings table
			moveFirstDayOfTrainingToSettings();
		}
		
		if (VersionStringUtils.isVersionGreaterOrEqual("3.4.10", prevVersion, true)) {
			DatabaseUpgradeUtils.removeDuplicateUuidsInItemUploadStatus(appContext);
		}

        if (VersionStringUtils.isVersionGreaterOrEqual("3.8.2", prevVersion, true)) {
            // Delete old database files that are no longer used.
            List<String> oldDatabaseNames = Arrays.asList(
                    "FoodsData.dat",
                    "TaskContent.dat"
            );
            DatabaseFileUtils.removeOldDatabaseFilesByName(appContext, oldDatabaseNames);
        }

		if (VersionStringUtils.isVersionGreaterOrEqual("4.4.6", prevVersion, true)) {
			// Re-save the FIRST_SEEN_FINISH_DAY setting.
			SettingsTableHelper.setFirstSeenFinishDay(appContext);
		}

        if (VersionStringUtils.isVersionGreaterOrEqual("4.4.13", prevVersion, true)) {
            // Fill the personal food associations table from the database.
            NoomAsyncTask.simpleExecuteInParallel(appContext, new Runnable() {
                @Override
                public void run() {
                    PersonalFoodAssociationsTable personalFoodAssociationsTable = new PersonalFoodAssociationsTable(appContext);
                    personalFoodAssociationsTable.fullRefreshFromDatabase();
                }
            });
        }

		if (VersionStringUtils.isVersionGreaterOrEqual("4.5.8", prevVersion, true)) {
			// Migrate the calorific settings into the replication settings.
			ReplicationSettings newReplicationSettings = new ReplicationSettings(appContext);
			new CalorificSettings(appContext).migrateReplicationSettings(newReplicationSettings);
		}

		if (VersionStringUtils.isVersionGreaterOrEqual("4.6.2", prevVersion, true)) {
			// Reset the GCM token.
			resetGCMToken();
		}
	}

	private void resetGCMToken() {
		NoomTrainerSettings noomSettings = new NoomTrainerSettings(appContext);
		// Both the health and the coach paths use this step. The stored registration id is cleared
		// before ensureRegistered is called.
		noomSettings.setGCMRegistrationId("");
		GCMIntentService.ensureRegistered(appContext);
	}

	private void moveFirstDayOfTrainingToSettings() {
		NoomTrainerSettings noomTrainerSettings = new NoomTrainerSettings(appContext);
		long existingFirstDayOfTrainingInMillis = noomTrainerSettings.getFirstDayOfTrainingFromSettingsFile();
		// Only a positive stored time is copied; 0 or a negative value leaves the settings table
		// unchanged. Example: a stored 1000 becomes a Calendar set 1000 ms after the epoch, which
		// is saved as FIRST_DAY_OF_TRAINING.
		if (existingFirstDayOfTrainingInMillis > 0) {
			Calendar firstDayOfTrainingAsCalendar = Calendar.getInstance();
			firstDayOfTrainingAsCalendar.setTimeInMillis(existingFirstDayOfTrainingInMillis);

			SettingsTable settingsTable = SettingsTable.getInstance(appContext);
			settingsTable.saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, firstDayOfTrainingAsCalendar);
		}
	}

	private void updateCalorificCurrentGeneration() {
		ReplicationSettings calorificSettings = new ReplicationSettings(appContext);
		int currentReplicationGanerationInCalorificSettings = calorificSettings.getReplicationGeneration();
		int finalReplicationGanerationForCoach = new NoomTrainerSettings(appContext).getFinalReplicationGeneration();

		// Taking the maximum means the generation never goes down. A current value of 5 with a
		// final value of 8 stores 8, while a current 9 with a final 8 keeps 9.
		int maxGenerationBetweenBoth = Math.max(currentReplicationGanerationInCalorificSettings, finalReplicationGanerationForCoach);
		calorificSettings.setReplicationGeneration(maxGenerationBetweenBoth);
	}

	private boolean isFirstTimeUseAfterUpgrade(String prevVersion)
	{
		// False for a null prevVersion (a fresh install) and for an unchanged version; true for
		// any other stored value.
		return (prevVersion != null) && !prevVersion.equals(LocalConfigurationFlags.VERSION);
	}

	public static boolean isAppOutOfDate(Context context, String minimumVersion, boolean defaultTrueIfFailed) {
		// With a null minimumVersion, no package lookup is made and defaultTrueIfFailed is
		// returned.
		boolean outOfDate = defaultTrueIfFailed;

		if (minimumVersion != null) {

			try {
				String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				// The app is out of date when the installed versionName is not greater than or
				// equal to minimumVersion. The third argument passed is the inverse of
				// defaultTrueIfFailed. Example: installed 4.5.8 against a minimum of 4.6.2 yields
				// true if the comparison reports 4.5.8 as lower.
				outOfDate = !VersionStringUtils.isVersionGreaterOrEqual(version, minimumVersion, !defaultTrueIfFailed);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, the default chosen by the caller is returned.
				outOfDate = defaultTrueIfFailed;
			}
		}

		return outOfDate;
	}


}
