/*
 * Groups notification settings fragment: it inflates the XML screen, binds it through
 * GroupsNotificationsPreferenceHelper and saves the settings when the fragment stops.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.view.View;

import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class GroupsNotificationPreferenceFragment extends BasePreferenceFragment
{

	private GroupsNotificationsPreferenceHelper helper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        addPreferencesFromResource(R.xml.groups_notification_preferences);
        helper = new GroupsNotificationsPreferenceHelper(new FragmentContext(this), getPreferenceScreen());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // helper is assigned in onViewCreated; saving here writes the changes the helper collected
        // while the screen was shown.
        helper.savePreferences();
    }

}
