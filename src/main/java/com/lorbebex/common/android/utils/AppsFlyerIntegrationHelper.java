package com.lorbebex.common.android.utils;

import android.app.Activity;
import android.content.Context;

import com.lorbebex.payment.googleplay.model.VerifiedPurchase;
import com.solveren.shared.security.AuthenticationCredentialsType;

import java.util.List;

/**
 * The app's side of install attribution: the session start, the deep link found for the install,
 * and the sign-up, login and purchase events. No attribution service is linked into this build,
 * so no deep link is ever found and events are only logged.
 */
public class AppsFlyerIntegrationHelper {
    private static final String TAG = "AppsFlyer";

    public static void recordSessionStart(Activity activity) {
        DebugUtils.debugLog(TAG, "session start: " + activity.getClass().getSimpleName());
    }

    /**
     * Without an attribution service there is no deep link to wait for: the result never holds
     * one.
     */
    public static AppsFlyerStartupResult getResultWithTimeout(Activity activity) {
        return new AppsFlyerStartupResult(null);
    }

    public static void recordSignupEvent(Context context, AuthenticationCredentialsType credentialsType) {
        DebugUtils.debugLog(TAG, "sign up: " + credentialsType);
    }

    public static void recordLoginEvent(Context context, AuthenticationCredentialsType credentialsType) {
        DebugUtils.debugLog(TAG, "login: " + credentialsType);
    }

    public static void recordPurchases(Context context, List<VerifiedPurchase> purchases) {
        DebugUtils.debugLog(TAG, "purchases: " + purchases.size());
    }

    /**
     * Called when the signed-in user changes, so that later events belong to the new user.
     */
    public static void refreshUserIdentity(Context context) {
        DebugUtils.debugLog(TAG, "user: " + new AccessCodeSettings(context).getAccessCode());
    }
}
