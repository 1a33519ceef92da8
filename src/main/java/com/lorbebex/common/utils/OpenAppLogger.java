/*
 * Sends an unauthenticated OPEN_APP tracking event carrying source, medium and campaign, each
 * taken from the launching Intent's extras or from a caller-supplied default. logOnlyIfExtrasExist
 * sends only when at least one of the three extras is present and fills the missing ones with
 * "unknown".
 */
package com.lorbebex.common.utils;

import android.content.Context;
import android.content.Intent;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;

public class OpenAppLogger {
    public static final String EXTRA_SOURCE_KEY="source";
    public static final String EXTRA_MEDIUM_KEY="medium";
    public static final String EXTRA_CAMPAIGN_KEY="campaign";

    public static void logOnlyIfExtrasExist(final Context context, final Intent intent) {
        if (extrasExist(intent)) {
            logOpenAppWithDetailsIfNotInIntent(context, intent, "unknown", "unknown", "unknown");
        }
    }

    public static void logOpenAppWithDetailsIfNotInIntent(final Context context, final Intent intent, final String defaultSource, final String defaultMedium, final String defaultCampaign) {
        String source = getStringExtraWithDefault(intent, EXTRA_SOURCE_KEY, defaultSource);
        String medium = getStringExtraWithDefault(intent, EXTRA_MEDIUM_KEY, defaultMedium);
        String campaign = getStringExtraWithDefault(intent, EXTRA_CAMPAIGN_KEY, defaultCampaign);

        // The info keys reuse the extra key names, so an extra named "source" is reported under
        // "source".
        CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.OPEN_APP)
                .withInfoComponent(EXTRA_SOURCE_KEY, source)
                .withInfoComponent(EXTRA_MEDIUM_KEY, medium)
                .withInfoComponent(EXTRA_CAMPAIGN_KEY, campaign)
                .send();

    }

    private static boolean extrasExist(Intent intent) {
        return intent.hasExtra(EXTRA_SOURCE_KEY) || intent.hasExtra(EXTRA_MEDIUM_KEY) || intent.hasExtra(EXTRA_CAMPAIGN_KEY);
    }

    private static String getStringExtraWithDefault(final Intent intent, final String key, final String defaultValue) {
        // Presence decides, not the value: an extra that exists but holds null or a non-String
        // gives null rather than the default.
        return intent.hasExtra(key) ? intent.getStringExtra(key) : defaultValue;
    }
}
