/*
 * Curriculum settings fragment: once its view exists, it inflates curriculum_preferences and
 * passes the screen to a CurriculumPreferenceController.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.view.View;

import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class CurriculumPreferenceFragment extends BasePreferenceFragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        addPreferencesFromResource(R.xml.curriculum_preferences);
        // The controller is not stored; it stays reachable as the click listener it registers on
        // the sync preference.
        new CurriculumPreferenceController(new FragmentContext(this), getPreferenceScreen());
    }
}
