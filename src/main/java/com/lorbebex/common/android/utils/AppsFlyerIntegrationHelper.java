package com.lorbebex.common.android.utils;

import android.app.Activity;
import android.content.Context;

import com.lorbebex.payment.googleplay.model.VerifiedPurchase;
import com.solveren.shared.security.AuthenticationCredentialsType;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's side of install attribution: the session start, the deep link found for the install,
 * and the sign-up, login and purchase events. No attribution service is linked into this build,
 * so the startup result of each session carries no deep link and events are only logged.
 */
public class AppsFlyerIntegrationHelper {
    private static final String TAG = "AppsFlyer";
    /**
     * How long the launch screen waits for the startup result.
     */
    private static final long STARTUP_RESULT_TIMEOUT_MILLIS = 3000;

    private static CountDownLatch startupResultLatch = new CountDownLatch(1);
    private static AppsFlyerStartupResult startupResult;

    /**
     * Starts a session; its startup result becomes available to getResultWithTimeout.
     */
    public static synchronized void recordSessionStart(Activity activity) {
        startupResultLatch = new CountDownLatch(1);
        startupResult = null;
        DebugUtils.debugLog(TAG, "session start: " + activity.getClass().getSimpleName());
        // Without an attribution service there is no deep link to wait for.
        deliverStartupResult(new AppsFlyerStartupResult(null));
    }

    private static synchronized void deliverStartupResult(AppsFlyerStartupResult result) {
        startupResult = result;
        startupResultLatch.countDown();
    }

    /**
     * Waits at most STARTUP_RESULT_TIMEOUT_MILLIS for the startup result of the session; after
     * that the result holds no deep link.
     */
    public static AppsFlyerStartupResult getResultWithTimeout(Activity activity) {
        CountDownLatch latch;
        synchronized (AppsFlyerIntegrationHelper.class) {
            latch = startupResultLatch;
        }
        try {
            latch.await(STARTUP_RESULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (AppsFlyerIntegrationHelper.class) {
            return startupResult != null ? startupResult : new AppsFlyerStartupResult(null);
        }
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
