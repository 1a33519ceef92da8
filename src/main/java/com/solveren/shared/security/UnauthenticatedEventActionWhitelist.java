/*
 * Maps analytics event action strings to the entries allowed for a user who is not signed in, with
 * a lazily built reverse lookup from action string to entry.
 */
package com.solveren.shared.security;

import java.util.HashMap;
import java.util.Map;

/**
 *  Enum for all Analytics Event Actions that we want to allow for an unauthenticated user. 
 */
public enum UnauthenticatedEventActionWhitelist {

    ACCOUNT_SETTINGS_ERROR("account_settings_error"),
    APPSFLYER_ATTRIBUTION("appsflyer_attribution"),
    APPSFLYER_IOS("iosAppsFlyer_install"),
    KEEPALIVE_PING("noom_keepalive_ping"),
    DAILY_OPEN_PING("daily_open_ping"),
    OPEN_APP("open_app"),
    PRELOADED_DATABASE_DIALOG("preloaded_db_dialog"),
    PRELOADED_DATABASE_FAILED("preloaded_db_failed"),
    PRELOADED_DATABASE_UNPACKED("preloaded_db_unpacked"),
    RECENT_FOOD_CACHE_READY("recent_foods_cache_ready"),
    REFERRER("referrer"),
    WENT_TO_MARKET("went_to_market"),
    LOCAL_DATA_UPLOAD("local_data_upload");

    /**
     * Stays null until the first lookup builds it, and is never rebuilt after that.
     */
    private static Map<String, UnauthenticatedEventActionWhitelist> LOOKUP_MAP = null;
    
    public String eventAction;
    
    private UnauthenticatedEventActionWhitelist(String eventAction){
        this.eventAction = eventAction;
    }
    
    /**
     * Returns null when the string matches no entry, including a null string; for example
     * "open_app" yields OPEN_APP while "unknown" yields null.
     */
    public static UnauthenticatedEventActionWhitelist safeValueOf(String eventAction) {
        ensureLookupMapIsInitialized();
        return LOOKUP_MAP.get(eventAction);
    }

    /**
     * Synchronized so concurrent first calls build the map once; it is filled locally and assigned
     * only when complete, and two entries with the same action string make the first lookup throw
     * IllegalStateException.
     */
    private static synchronized void ensureLookupMapIsInitialized() {
        if (LOOKUP_MAP == null) {
            Map<String, UnauthenticatedEventActionWhitelist> lookupMap = new HashMap<>();
            for (UnauthenticatedEventActionWhitelist e : UnauthenticatedEventActionWhitelist.values()) {
                if (lookupMap.containsKey(e.eventAction))
                    throw new IllegalStateException("Multiple values have the same event action: " + e.eventAction);
                lookupMap.put(e.eventAction, e);
            }
            LOOKUP_MAP = lookupMap;
        }
    }
}
