// Stand-in for the preferencefragment library's PreferenceFragment (not served): a support-library
// Fragment that shows a PreferenceScreen in a ListView, using the platform's android.preference classes.
package com.github.machinarius.preferencefragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        if (preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
        return listView;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    /** Inflates the XML into the current screen (or a new one) and shows it. */
    public void addPreferencesFromResource(int preferencesResId) {
        // The new screen is bound to the list at once, on the calling thread; the library posts
        // that bind to a handler instead. The list is also a bare ListView built in code, not the
        // library's inflated layout.
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    public ListView getListView() {
        return listView;
    }
}
