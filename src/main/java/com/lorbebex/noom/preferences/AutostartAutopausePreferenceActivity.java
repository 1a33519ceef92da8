/*
 * Hosts AutostartAutopausePreferenceFragment as the single fragment of an activity titled with the
 * auto-start string.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class AutostartAutopausePreferenceActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityDecorator(this)
                .setTitle(R.string.preferences_title_auto_start)
                .setupWithSingleFragment(new AutostartAutopausePreferenceFragment());
    }
}
