/*
 * Sets up replication of app tables with a server. The constructor pairs a replication id with a
 * table and its database for each table, then hands them all to a shared Replicator, registering
 * itself as the response listener. syncToServer uploads and syncFromServer downloads; both return
 * without action when the device is offline. The download uses an access code and parameters that
 * can be replaced through setters before the call. The upload reads the access code from settings
 * each time and sends no parameters. Once the replication lines are processed, food caches are
 * rebuilt if food entries arrived.
 */
package com.lorbebex.calorific.replication;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solveren.android.common.InternetUtils;
import com.solveren.android.common.replication.ReplicationResponseHandler;
import com.solveren.android.common.replication.ReplicationSettings;
import com.solveren.android.common.replication.Replicator;
import com.solveren.android.common.replication.SingleTableReplicator;
import com.solveren.android.common.sqlite.SimpleAndroidSQLiteWrapper;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.PersonalFoodAssociationsTable;
import com.solveren.android.foodlogging.RecentlyLoggedFoodCache;
import com.solveren.android.foodlogging.savedmeals.SavedMealsTable;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.Flag;
import com.solveren.wlc.path.model.FinishDayTable;
import com.lorbebex.activitymonitor.database.ActivityDailySummariesTable;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.measurements.MeasurementsTable;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.noom.trainer.database.TasksTable;

import java.util.Collections;
import java.util.Map;

public class CalorificReplicator implements ReplicationResponseHandler.ReplicationResponseListener {

    /**
     * Built once when the class loads, from the data server flag plus "/HighScoreServer"; both
     * endpoint paths are appended to it.
     */
    public static Flag<String> SERVER_BASE_URL = Flag.setValue(
            ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/HighScoreServer");

    private static final String CALORIFIC_DOWNLOAD_URL = "/calorific/download.json";
    private static final String CALORIFIC_UPLOAD_URL = "/calorific/replication.htm";

    /**
     * These ids are passed with their tables to SingleTableReplicator.
     */
    private static final int GOALS_TABLE_REPLICATION_ID = 5;
    private static final int MEASUREMENTS_TABLE_REPLICATION_ID = 10;
    private static final int SAVED_MEALS_TABLE_REPLICATION_ID = 11;
    private static final int FINISHED_DAY_TABLE_REPLICATION_ID = 12;
    private static final int ACTIVITY_DAILY_SUMMARY_TABLE_REPLICATION_ID = 13;
    private static final int ACTIONS_TABLE_REPLICATION_ID = 15;
    private static final int ASSIGNMENTS_TABLE_REPLICATION_ID = 16;

    private final Context context;
    private final SingleTableReplicator[] tableReplicators;
    private Replicator replicator;
    private SingleTableReplicator settingTableReplicator;
    private AccessCodeSettings accessCodeSettings;
    private String accessCode;
    private Map<String, Object> params;

    public CalorificReplicator(final Context context) {
        this.context = context;
        this.accessCodeSettings = new AccessCodeSettings(context);
        // Captured once here for downloads; setAccessCode can replace it.
        accessCode = accessCodeSettings.getAccessCode();

        // Downloads send no extra parameters unless setParams is called.
        params = Collections.emptyMap();

        final CalorificDatabase calorificDb = CalorificDatabase.getInstance(context);
        final NoomDatabase noomDb = NoomDatabase.getInstance(context);
        final ActivityMonitorDatabase activityDb = ActivityMonitorDatabase.getInstance(context);

        // This replicator is kept in a field so areSettingsTableChangesToBeUploaded can query it,
        // and the same instance is also placed in the array below.
        settingTableReplicator = new SingleTableReplicator(GOALS_TABLE_REPLICATION_ID, new SettingsTable(calorificDb), calorificDb);
        new SimpleAndroidSQLiteWrapper(context , noomDb.getWritableDatabase());

        // Each entry binds a replication id, a table and the database that holds that table.
        tableReplicators = new SingleTableReplicator[] {
                new SingleTableReplicator(1, new FoodEntriesTable(context), calorificDb),
                new SingleTableReplicator(2, new UserProfileTable(context), calorificDb),
                settingTableReplicator,
                new SingleTableReplicator(5, TasksTable.getInstance(context), noomDb),
                new SingleTableReplicator(MEASUREMENTS_TABLE_REPLICATION_ID, MeasurementsTable.getInstance(context), noomDb),
                new SingleTableReplicator(SAVED_MEALS_TABLE_REPLICATION_ID, new SavedMealsTable(calorificDb), calorificDb),
                new SingleTableReplicator(FINISHED_DAY_TABLE_REPLICATION_ID, new FinishDayTable(context), calorificDb),
                new SingleTableReplicator(ACTIVITY_DAILY_SUMMARY_TABLE_REPLICATION_ID, new ActivityDailySummariesTable(activityDb), activityDb),
                new SingleTableReplicator(ACTIONS_TABLE_REPLICATION_ID, DataStore.getInstance(context).actions(), noomDb),
                new SingleTableReplicator(ASSIGNMENTS_TABLE_REPLICATION_ID, DataStore.getInstance(context).assignments(), noomDb)
        };

        // Passing this as listener routes per-table line counts to onAllReplicationLinesProcessed.
        replicator = new Replicator(context, CoachBaseApi.secure(), tableReplicators, new ReplicationSettings(context), this);
    }

    /**
     * True when the settings table has at least one uuid waiting to be uploaded.
     */
    public boolean areSettingsTableChangesToBeUploaded() {
        return !settingTableReplicator.getUuidsToReplicate().isEmpty();
    }

    public void syncToServer() {
        if (InternetUtils.isOnline(context)) {
            final Map<String, Object> emptyParameters = Collections.emptyMap();
            // Example: base URL + "/calorific/replication.htm". The access code is read again
            // here, so a value set through setAccessCode does not apply to uploads.
            replicator.uploadToServer(accessCodeSettings.getAccessCode(), SERVER_BASE_URL.value() + CALORIFIC_UPLOAD_URL, emptyParameters);
        }
    }

    public void syncFromServer() {
        if (InternetUtils.isOnline(context)) {
            // Uses the stored access code and params, which the setters may have replaced since
            // construction.
            replicator.downloadFromServer(this.accessCode, getServerUrl(context), this.params);
        }
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Example: package "a.b" with version code 42 gives base + "/a.b/42/calorific/download.json".
     * If the package lookup fails, the stack trace is printed and version 0 goes into the URL.
     */
    private String getServerUrl(final Context context) {
        final String packageName = context.getPackageName();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return SERVER_BASE_URL.value() + "/" + packageName + "/" + versionCode + CALORIFIC_DOWNLOAD_URL;
    }

    @Override
    public void onAllReplicationLinesProcessed(final Map<String, Integer> perTableLineCount) {
        // containsKey guards the get, so a missing table cannot unbox null. The refresh runs only
        // if at least one FoodEntries line arrived.
        if (perTableLineCount.containsKey("FoodEntries") && perTableLineCount.get("FoodEntries") > 0) {
            RecentlyLoggedFoodCache.clearAndEnsureCacheIsInitialized(context);
            // Rebuilds the personal food associations from the database after the food cache is
            // reset.
            new PersonalFoodAssociationsTable(context).fullRefreshFromDatabase();
        }
    }
}
