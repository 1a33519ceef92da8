package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application-wide preferences file: the user's settings and the preference screens that
 * edit them share it.
 */
public class ApplicationPreferences {
    private static final String APPLICATION_PREFS_NAME = "CardioTrainerPreferences";

    public static String getApplicationPrefsName() {
        return APPLICATION_PREFS_NAME;
    }

    public static SharedPreferences getApplicationPrefs(Context context) {
        return context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
