/*
 * Builds a BasePreferenceFragment through FragmentBuilder and installs it with the
 * activityDecorator inherited from BasePreferenceActivity, which super.onCreate must have made
 * ready.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.base.BasePreferenceActivity;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.base.FragmentBuilder;

/**
 * Hosts a single BasePreferenceFragment.
 */
public class SimplePreferenceActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment preferenceFragment = new FragmentBuilder().getFragment(BasePreferenceFragment.class);
        activityDecorator.setupWithSingleFragment(preferenceFragment);
    }
}
