/*
 * Builds a JSON object of identifying and environment values, writes it indented into a file in
 * the work folder and registers that file under its own name in the package. A JSON failure is
 * rethrown as IOException, so the manager logs it and packs the rest without this file.
 */
package com.solveren.android.localDataUpload.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.solveren.android.localDataUpload.LocalDataCollector;
import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Writes who and what the package comes from: the access code, the device, its Android version
 * and the installed app version, as "deviceIdentity.json".
 */
public class DeviceIdentityLocalDataCollector implements LocalDataCollector {

    private static final String FILE_NAME = "deviceIdentity.json";

    @Override
    public void collectLocalData(Context context, File workFolder, Map<File, String> filesToArchive) throws IOException {
        File identityFile = new File(workFolder, FILE_NAME);
        try {
            // Indented by 2 spaces and encoded as UTF-8 before it is written.
            FileUtils.copyStreamToFile(new ByteArrayInputStream(getDeviceIdentity(context).toString(2).getBytes("UTF-8")), identityFile);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Added only after the write succeeded; a thrown exception leaves the map untouched.
        filesToArchive.put(identityFile, FILE_NAME);
    }

    private JSONObject getDeviceIdentity(Context context) throws JSONException {
        JSONObject identity = new JSONObject();
        identity.put("accessCode", AccessCodeSettings.getAccessCode(context));
        // putOpt skips a null value, so no androidId key appears when the setting is missing.
        identity.putOpt("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        identity.put("packageName", context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null, hence putOpt; versionCode is an int and is always set once
            // the lookup succeeds.
            identity.putOpt("versionName", packageInfo.versionName);
            identity.put("versionCode", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The running package is always installed; without it the version is left out.
        }
        // Build values, locale and timezone are read at the moment of collection.
        identity.put("manufacturer", Build.MANUFACTURER);
        identity.put("device", Build.MODEL);
        identity.put("product", Build.PRODUCT);
        identity.put("osVersion", Build.VERSION.RELEASE);
        identity.put("sdkVersion", Build.VERSION.SDK_INT);
        identity.put("locale", Locale.getDefault().toString());
        identity.put("timezoneId", TimeZone.getDefault().getID());
        // Taken from the device clock, in the default zone that timezoneId above names.
        identity.put("clientDate", SqlDateUtils.getSQLDateTimeString(Calendar.getInstance()));
        return identity;
    }
}
