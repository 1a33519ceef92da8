/*
 * An IntentService that asks the server whether a newer build of a preloaded database is
 * available. initiateVersionCheck packs the database's name, language, schema version, installed
 * version, split type and a retry count into intent extras and starts the service. onHandleIntent
 * runs on the service's worker thread and throttles checks using timestamps in
 * NoomTrainerSettings: at most one successful check per calendar day, and attempts at least 15
 * seconds apart. It then records the attempt and posts a JSON request. On success it records the
 * time; on failure it hands the retry count to DownloadableDatabaseUpdateRetryReceiver. When the
 * server reports a newer version, the download URL is passed to that database's manager.
 */
package com.solveren.wlc.databases.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.APIServerUtils;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseMetaData;
import com.solveren.wlc.databases.PreloadedDatabases;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ActivityExtras;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noomserver.shared.FindDownloadableDatabaseRequest;
import com.lorbebex.noomserver.shared.FindDownloadableDatabaseResponse;

import java.util.Calendar;

public class DownloadableDatabaseUpdateService extends IntentService {

    /**
     * 15 seconds; applies only while there has been no successful check yet today.
     */
    private static final long MIN_TIME_BETWEEN_CHECK_ATTEMPTS_IN_MILLIS = 15000L;

    /**
     * Both fields are set in onCreate, which the IntentService lifecycle runs before any
     * onHandleIntent call.
     */
    private Context appContext;
    private NoomTrainerSettings settings;

    /**
     * Base URL of the data server, with the "/NoomServer" path added; VERSION_CHECK_URI is
     * appended to it after package and version handling.
     */
    private static final Flag<String> NOOM_SERVER_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/NoomServer");
    private static final Flag<String> VERSION_CHECK_URI = Flag.setValue("/findDownloadableDatabase.json");

    public DownloadableDatabaseUpdateService() {
        // IntentService uses this name for its worker thread.
        super(DownloadableDatabaseUpdateService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        settings = new NoomTrainerSettings(appContext);
    }

    /**
     * retryCount is carried through the intent so that a failed check can tell the retry receiver
     * how many attempts have already been made.
     */
    public static void initiateVersionCheck(Context context, PreloadedDatabase<?> preloadedDatabase, int retryCount) {
        Intent intent = new Intent(context, DownloadableDatabaseUpdateService.class);
        intent.putExtra(Extras.DATABASE_NAME.name(), preloadedDatabase.getName());
        intent.putExtra(Extras.LANGUAGE.name(), preloadedDatabase.getCurrentLanguageCode());
        intent.putExtra(Extras.SCHEMA_VERSION.name(), preloadedDatabase.getCurrentSchemaVersion());
        intent.putExtra(Extras.DATABASE_VERSION.name(), preloadedDatabase.getCurrentDatabaseVersion());
        // The split type travels as its enum name and is turned back into the enum with valueOf in
        // onHandleIntent.
        intent.putExtra(Extras.SPLIT_TYPE_NAME.name(), preloadedDatabase.getCurrentSplitType().name());
        intent.putExtra(Extras.RETRY_COUNT.name(), retryCount);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityExtras extras = ActivityExtras.getExtras(intent, Extras.values());
        
        String databaseName = extras.getString(Extras.DATABASE_NAME, null);
        // Returns without touching the attempt timestamp, so skipped requests do not push the next
        // allowed attempt further out.
        if (!isVersionCheckRequired(databaseName)) {
            return;
        }
        // The attempt is stored before the network call, so another request within 15 seconds is
        // skipped even if this one fails or is still running.
        settings.setLastPreloadedDatabaseServerVersionCheckAttempt(databaseName, Calendar.getInstance());
        
        String language = extras.getString(Extras.LANGUAGE, null);
        int schemaVersion = extras.getInt(Extras.SCHEMA_VERSION, -1);
        int dbInstalledVersion = extras.getInt(Extras.DATABASE_VERSION, -1);
        // valueOf needs the split-type extra to be present and valid, which holds for intents
        // built by initiateVersionCheck.
        PreloadedDatabaseMetaData.SplitType splitType = PreloadedDatabaseMetaData.SplitType.valueOf(extras.getString(Extras.SPLIT_TYPE_NAME, null));
        
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(this);
        String accessCode = accessCodeSettings.getAccessCode();
        boolean operationSuccess = performServerVersionCheck(databaseName, language, schemaVersion, dbInstalledVersion, splitType, accessCode, LocalConfigurationFlags.DEBUG_USER);
        
        if (operationSuccess) {
            settings.setLastPreloadedDatabaseServerVersionCheckSuccess(databaseName, Calendar.getInstance());
        }
        else {
            // Defaults to 0 when the intent carries no retry count.
            int retryCount = extras.getInt(Extras.RETRY_COUNT, 0);
            DownloadableDatabaseUpdateRetryReceiver.scheduleVersionCheckRetry(appContext, databaseName, retryCount);
        }
    }
    
    /**
     * Example: the last success was yesterday at 23:00 and it is now 08:00, so the days differ; a
     * last attempt 10 s ago gives 10000 > 15000 false, so no check, while one 20 s ago requires a
     * check. Exactly 15 s also blocks, because the comparison is strict.
     */
    private boolean isVersionCheckRequired(String databaseName) {
        boolean isRequired = false;
        
        Calendar lastSuccessCheck = settings.getLastPreloadedDatabaseServerVersionCheckSuccess(databaseName);
        Calendar now = Calendar.getInstance();
        if (lastSuccessCheck == null || !SqlDateUtils.timestampsAreOnTheSameDay(lastSuccessCheck , now)) {
            //Version check hasn't been done successfully yet today; do it unless it was tried too recently
            Calendar lastCheckAttempt = settings.getLastPreloadedDatabaseServerVersionCheckAttempt(databaseName);
            if (lastCheckAttempt == null || (now.getTimeInMillis() - lastCheckAttempt.getTimeInMillis()) > MIN_TIME_BETWEEN_CHECK_ATTEMPTS_IN_MILLIS) {
                isRequired = true;
            } 
        }
        
        return isRequired;
    }

    /**
     * Returns true whenever the server returns a body that parses, whatever status it reports. A
     * null body or an unparsable body yields false, which leads the caller to schedule a retry.
     */
    private boolean performServerVersionCheck(String databaseName, String language, int schemaVersion, int dbInstalledVersion, PreloadedDatabaseMetaData.SplitType splitType, String accessCode, boolean isDebug) {
        boolean operationSuccess = false;
        int version = dbInstalledVersion;
        
        if (splitType == PreloadedDatabaseMetaData.SplitType.PARTIAL) {
            //If database is a partial one, there is no reason to pass version to the server, as partial file will be returned anyway
            version = -1;
        }
        FindDownloadableDatabaseRequest request = new FindDownloadableDatabaseRequest(databaseName, language, schemaVersion, version, accessCode, isDebug);
        String requestJson = request.toJson();

        String serverUrl = APIServerUtils.getServerUrlWithPackageAndVersion(this, NOOM_SERVER_URL);
        String fullServerUrl = serverUrl + VERSION_CHECK_URI.value();
        // A null result is treated as a failed request, and the method falls through to return
        // false.
        String jsonResult = CoachBaseApi.unsecure().postJsonRequest(fullServerUrl, requestJson);
        if (jsonResult != null) {
            FindDownloadableDatabaseResponse response;
            try {
                response = FindDownloadableDatabaseResponse.fromJson(jsonResult);
            }
            catch (Throwable e) {
                //Invalid response from server. Nothing to do, try again later
                return operationSuccess;
            }
            // Any other status still counts as a successful check and needs no action.
            if (response.getResult() == FindDownloadableDatabaseResponse.DatabaseStatus.FOUND_NEWER) {
                Uri downloadUrl = Uri.parse(response.getDownloadUrl());
                PreloadedDatabases.getDefinitionByName(databaseName).getManager(appContext)
                        .onNewDatabaseVersionAvailable(downloadUrl);
            }
            operationSuccess = true;
        }
        return operationSuccess;
    }
    
    /**
     * The constants' names() serve as the intent extra keys, both when writing them in
     * initiateVersionCheck and when reading them through ActivityExtras.
     */
    private enum Extras {
        DATABASE_NAME,
        LANGUAGE,
        SCHEMA_VERSION,
        DATABASE_VERSION,
        SPLIT_TYPE_NAME,
        RETRY_COUNT
    }
}
