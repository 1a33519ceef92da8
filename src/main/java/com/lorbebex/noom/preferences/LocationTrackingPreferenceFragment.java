/*
 * Builds the location preference screen from an XML resource backed by the application-wide shared
 * preferences file, then hands the stride length entry to a StrideLengthPicker, which sets up its
 * picker.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solveren.android.exerciselogging.settings.NumberPickerPreference;
import com.solveren.android.exerciselogging.settings.StrideLengthPicker;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class LocationTrackingPreferenceFragment extends BasePreferenceFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // the application preferences file rather than the fragment's default file.
        getPreferenceManager().setSharedPreferencesName(ApplicationPreferences.getApplicationPrefsName());
        addPreferencesFromResource(R.xml.location_preferences);
        // The cast expects the XML to declare the stride length key as a NumberPickerPreference.
        NumberPickerPreference strideLength = (NumberPickerPreference) findPreference(UserSettings.KEY_STRIDE_LENGTH);
        StrideLengthPicker strideLengthPicker = new StrideLengthPicker(new FragmentContext(this));
        strideLengthPicker.initializeNumberPickerPreference(strideLength);
    }
}
