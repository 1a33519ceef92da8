/*
 * Export settings fragment: it points its PreferenceManager at the application prefs file,
 * inflates export_preferences and attaches an ExportPreferenceController. Unlike the other
 * fragments here, it does this in onCreate.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class ExportPreferenceFragment extends BasePreferenceFragment
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(ApplicationPreferences.getApplicationPrefsName());
        addPreferencesFromResource(R.xml.export_preferences);

        new ExportPreferenceController(new FragmentContext(this), getPreferenceScreen());
    }
}
