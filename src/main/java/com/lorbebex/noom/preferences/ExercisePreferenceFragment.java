/*
 * Shows the exercise-tracking preferences kept in the application-wide shared preferences file. It
 * drops four location-related entries when the app configuration disallows GPS exercise.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.view.View;

import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class ExercisePreferenceFragment extends BasePreferenceFragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Has to come before addPreferencesFromResource, so the inflated preferences read and
        // write the application prefs file rather than the fragment's default file.
        getPreferenceManager().setSharedPreferencesName(ApplicationPreferences.getApplicationPrefsName());
        addPreferencesFromResource(R.xml.exercise_tracker_preferences);

        if (!AppConfiguration.get().allowGPSExercise(getContext()))
        {
            // These four entries are removed only when GPS exercise is disallowed. When it is
            // allowed, the full XML screen stays as inflated.
            final PreferenceScreen preferenceScreen = getPreferenceScreen();

            preferenceScreen.removePreference(findPreference("auto_stuff"));
            preferenceScreen.removePreference(findPreference("location_tracking"));
            preferenceScreen.removePreference(findPreference("music"));
            preferenceScreen.removePreference(findPreference("voice"));
        }
    }
}
