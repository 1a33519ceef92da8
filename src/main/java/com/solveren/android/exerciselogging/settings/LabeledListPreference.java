/*
 * Keeps the summary in step with the chosen entry. It refreshes after both the value and the entry
 * labels change, because getEntry needs both of them to find the label.
 */
package com.solveren.android.exerciselogging.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose summary is the label of the chosen entry.
 */
public class LabeledListPreference extends ListPreference {

    public LabeledListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabeledListPreference(Context context) {
        super(context);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        updateSummary();
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        updateSummary();
    }

    private void updateSummary() {
        CharSequence entry = getEntry();
        // getEntry is null when the entries are unset or the value matches none of them; the
        // previous summary is then kept rather than cleared.
        if (entry != null) {
            setSummary(entry);
        }
    }
}
