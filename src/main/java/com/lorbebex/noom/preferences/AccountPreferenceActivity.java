/*
 * Hosts AccountPreferenceFragment as the single fragment of an activity titled with the account
 * preferences string.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class AccountPreferenceActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityDecorator(this)
                .setTitle(R.string.preferences_title_account)
                .setupWithSingleFragment(new AccountPreferenceFragment());
    }
}
