/*
 * Callback that receives a created preference fragment's context, root view and preference screen,
 * so implementers can adjust the screen.
 */
package com.lorbebex.noom.preferences;

import android.preference.PreferenceScreen;
import android.view.View;

import com.solveren.wlc.ui.common.FragmentContext;

public interface OnPreferenceFragmentCreatedListener {

    void onCreated(FragmentContext context, View rootView, PreferenceScreen preferences);
}
