/*
 * Shows notification preferences from XML, sends an analytics event when opened, and hands custom
 * preference handling to a CustomPreferenceHelper, which is initialised on each resume and saved
 * on each stop.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.view.View;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class NotificationPreferenceFragment extends PreferenceFragment {
    
    private CustomPreferenceHelper helper;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPreferencesFromResource(R.xml.notification_preferences);
        FragmentContext context = new FragmentContext(this);
        CoachBaseApi.eventTracker("settings_opened_notification_preference").send();
        // The helper is created here, before onResume uses it. onStop calls saveAll so edits
        // persist when the screen leaves view.
        helper = new CustomPreferenceHelper(context, getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.initializeCustomPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.saveAll();
    }
}
