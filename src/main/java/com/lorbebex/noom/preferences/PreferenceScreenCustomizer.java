/*
 * Adjusts preference screens after creation by matching the screen's key. The accounts screen
 * loses its access-code intent and several entries, and the weight-loss screen loses its target
 * weight and training reset entries. Screens with no key or another key are left untouched.
 */
package com.lorbebex.noom.preferences;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class PreferenceScreenCustomizer implements OnPreferenceFragmentCreatedListener {

    @Override
    public void onCreated(FragmentContext context, View rootView, PreferenceScreen preferences) {
        // hasKey guards getKey, so unkeyed screens are skipped rather than compared.
        if (preferences.hasKey()) {
            if (preferences.getKey().equals(context.getString(R.string.key_preference_screen_accounts))) {
                customizeAccountPreferences(context, preferences);
            } else if (preferences.getKey().equals(context.getString(R.string.key_preference_screen_weight_loss))) {
                customizeWeightLossPreferences(context, preferences);
            }
        }
    }

    protected void customizeAccountPreferences(FragmentContext activity, PreferenceScreen preferences) {
        int[] preferenceResIdsToRemove = {
                R.string.key_preference_refresh_noom_pro,
                R.string.key_preference_subscribe_to_email,
                R.string.key_preference_sync_user_data,
                R.string.key_preference_more_options
        };
        // Clearing the intent keeps the access-code entry but stops it launching anything when
        // tapped. This step expects the entry to be present on the screen.
        Preference preference = preferences.findPreference(activity.getString(R.string.key_preference_access_code));
        preference.setIntent(null);
        removePreferencesFromScreen(activity, preferences, preferenceResIdsToRemove);
    }

    private void customizeWeightLossPreferences(FragmentContext activity, PreferenceScreen preferences) {
        int[] preferenceResIdsToRemove = {
                R.string.key_preference_target_weight,
                R.string.key_preference_reset_training,
        };
        removePreferencesFromScreen(activity, preferences, preferenceResIdsToRemove);
    }
    /**
     * Keys absent from the screen are skipped, so a screen lacking some of the listed entries is
     * handled without error.
     */
    private void removePreferencesFromScreen(FragmentContext context,
                                             PreferenceScreen preferences,
                                             int[] preferenceResIdsToRemove) {
        for (int toRemoveResId : preferenceResIdsToRemove) {
            String preferenceKey = context.getString(toRemoveResId);
            Preference preference = preferences.findPreference(preferenceKey);
            if (preference != null) {
                preferences.removePreference(preference);
            }
        }
    }

}
