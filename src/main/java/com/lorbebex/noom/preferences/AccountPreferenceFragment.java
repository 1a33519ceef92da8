/*
 * Loads the account preference XML into the screen, then hands the screen to an
 * AccountPreferenceController. The controller attaches itself as the listener during construction,
 * so no reference to it is kept here.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.view.View;

import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class AccountPreferenceFragment extends BasePreferenceFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPreferencesFromResource(R.xml.account_preferences);
        new AccountPreferenceController(new FragmentContext(this), this.getPreferenceScreen());
    }
}
