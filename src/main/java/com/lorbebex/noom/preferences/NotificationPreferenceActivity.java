/*
 * Hosts the notification settings screen: onCreate sets the notifications title through an
 * ActivityDecorator and places a single NotificationPreferenceFragment as its content.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class NotificationPreferenceActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityDecorator(this)
                .setTitle(R.string.preferences_title_notifications)
                .setupWithSingleFragment(new NotificationPreferenceFragment());
    }

}
