/*
 * Static helper that treats two preferences as the same when both are non-null and their keys are
 * equal; a null preference gives false.
 */
package com.lorbebex.noom.preferences;

import android.preference.Preference;

public class PreferenceControllerUtils {

    private PreferenceControllerUtils() { }
    
    public static boolean isSamePreference(Preference pref1, Preference pref2) {
        return pref1 != null && pref2 != null && pref1.getKey().equals(pref2.getKey());
    }
}
