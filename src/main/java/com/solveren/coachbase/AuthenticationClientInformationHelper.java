package com.solveren.coachbase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solveren.shared.security.AuthenticationRequestHelper.ClientInformation;
import com.lorbebex.common.android.utils.AccessCodeSettings;

/**
 * Describes this installation for authentication requests: its access code, package name and
 * app version.
 */
public class AuthenticationClientInformationHelper {

    /**
     * The version fields are null if the package manager cannot find this package.
     */
    public static ClientInformation getClientInformation(Context context) {
        String accessCode = new AccessCodeSettings(context).getAccessCode();
        String packageName = context.getPackageName();
        String versionName = null;
        String versionCode = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ClientInformation(accessCode, packageName, versionName, versionCode);
    }
}
