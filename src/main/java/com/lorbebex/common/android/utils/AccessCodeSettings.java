package com.lorbebex.common.android.utils;

import android.content.Context;

import com.lorbebex.CardioTrainer.LocalConfigurationFlags;

/**
 * The user's access code, the id under which the server keeps the user's data. It is set when
 * the user signs up or logs in and is null before that.
 */
public class AccessCodeSettings {
    private static final String KEY_ACCESS_CODE = "key_access_code";

    private final PreferenceFileHelper helper;

    public AccessCodeSettings(Context context) {
        helper = new PreferenceFileHelper(context, ApplicationPreferences.getApplicationPrefsName());
    }

    public static String getAccessCode(Context context) {
        return new AccessCodeSettings(context).getAccessCode();
    }

    /**
     * A build with USE_FIXED_ACCESS_CODE set always answers FIXED_ACCESS_CODE.
     */
    public String getAccessCode() {
        if (LocalConfigurationFlags.USE_FIXED_ACCESS_CODE) {
            return LocalConfigurationFlags.FIXED_ACCESS_CODE;
        }
        return helper.getString(KEY_ACCESS_CODE, null);
    }

    public void setAccessCode(String accessCode) {
        helper.setString(KEY_ACCESS_CODE, accessCode);
    }
}
