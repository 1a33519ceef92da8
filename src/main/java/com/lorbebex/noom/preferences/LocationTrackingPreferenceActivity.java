/*
 * Shows the location tracking settings screen: on creation the activity decorates itself with the
 * location title and hosts a single LocationTrackingPreferenceFragment, which holds the actual
 * preferences.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class LocationTrackingPreferenceActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityDecorator(this)
                .setTitle(R.string.preferences_title_location)
                .setupWithSingleFragment(new LocationTrackingPreferenceFragment());
    }
}
