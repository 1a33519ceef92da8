/*
 * Shows the autopause and autostart settings, each as a checkbox paired with a list of values, all
 * stored in the application's named shared preferences. The checkbox state is derived from the
 * list value rather than stored on its own: the value "0" means off. Toggling a checkbox enables
 * or disables its list; turning it off resets the list to its first entry.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import com.solveren.wlc.ui.base.BasePreferenceFragment;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

public class AutostartAutopausePreferenceFragment extends BasePreferenceFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the XML is added, so the preferences read and write the application
        // preference file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(
                ApplicationPreferences.getApplicationPrefsName());
        addPreferencesFromResource(R.xml.autopause_autostart);

        attachListToCheckbox("key_autopause_enabled", R
                .string.key_autopause_interval);
        attachListToCheckbox("key_autostart_enabled", R
                .string.key_autostart_countdown);
    }

    private void attachListToCheckbox(final String checkboxKey, final int listKeyId) {
        final CheckBoxPreference checkbox = (CheckBoxPreference) findPreference(checkboxKey);
        final ListPreference list = (ListPreference) findPreference(getString(listKeyId));
        // A list with no stored value starts unchecked, the same as a value of "0".
        boolean originallySelected = false;
        if (list.getValue() != null) {
            if (list.getValue().equals("0")) {
                originallySelected = false;
            } else {
                originallySelected = true;
            }
        }
        checkbox.setChecked(originallySelected);
        list.setEnabled(originallySelected);
        checkbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checked = ((Boolean) newValue).booleanValue();
                list.setEnabled(checked);
                if (checked == false) {
                    // Turning the checkbox off resets the list to its first entry. On the next
                    // load the checkbox is derived from that value, so it shows off again only if
                    // that entry is "0".
                    list.setValueIndex(0);
                }
                return true;
            }
        });
    }
}
