/*
 * Runs its whole job in onCreate: reads the app id and referrer from the intent extras, sends an
 * unauthenticated went-to-market event, opens the app's store page, cancels the notification with
 * MARKET_NOTIFICATION_ID and finishes.
 */
package com.solveren.wlc.promo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.common.android.utils.NotificationHelper;

/**
 * Sends a user to the market and cancels the market notification.
 */
public class MarketProxyActivity extends BaseFragmentActivity {

    /**
     * Extra keys a caller must set on the intent that starts this activity; both values go into
     * the store URL as given.
     */
    public static final String APPLICATION = "APPLICATION_KEY";
    public static final String REFERRER = "REFERRER_KEY";

    public static final int MARKET_NOTIFICATION_ID = 70896;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String application = getIntent().getExtras().getString(APPLICATION);
        String referrer = getIntent().getExtras().getString(REFERRER);

        CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.WENT_TO_MARKET)
                .withInfoComponent("app", application)
                .withInfoComponent("referrer", referrer)
                .send();

        goToMarket(application, referrer);
        new NotificationHelper(this, MARKET_NOTIFICATION_ID).cancelNotification();
        finish();
    }

    private void goToMarket(String application, String referrer)
    {
        // The market: scheme needs an installed store app; without one startActivity throws
        // ActivityNotFoundException, and the same id and referrer are sent to the web store page
        // instead.
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + application + "&referrer=" + referrer)));
        }
        catch(ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + application + "&referrer=" + referrer)));
        }
    }
}
