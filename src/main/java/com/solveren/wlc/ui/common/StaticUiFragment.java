/*
 * Shows a fixed layout whose resource id comes from the fragment arguments, falls back to saved
 * state when the argument is missing, and saves that id again so a recreated fragment can inflate
 * it.
 */
package com.solveren.wlc.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.base.FragmentUtils;

public class StaticUiFragment extends BaseFragment {

    protected static final String LAYOUT_RESID_INTENT_CODE = "LAYOUT_RESID_INTENT_CODE";

    private int layoutResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutResId = getArguments().getInt(LAYOUT_RESID_INTENT_CODE);

        // A missing argument reads as 0, the Bundle default, which triggers the saved-state
        // lookup.
        if (layoutResId == 0) {
            layoutResId = savedInstanceState.getInt(LAYOUT_RESID_INTENT_CODE);
        }

        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the fragment and its inflated view to the helper that is named for forwarding
        // click listeners to the activity.
        FragmentUtils.maybeAttachActivityForwardingOnClickListeners(this, view);
    }

    public static StaticUiFragment newInstance(int layoutResId) {
        return new FragmentBuilder().addInt(LAYOUT_RESID_INTENT_CODE, layoutResId).getFragment(
                StaticUiFragment.class);
    }

    /**
     * Also passes the listed view ids to the builder's click-forwarding request.
     */
    public static StaticUiFragment newInstance(int layoutResId, int... clickListenerViewIds) {
        return new FragmentBuilder().addInt(LAYOUT_RESID_INTENT_CODE, layoutResId)
                .requestClickEventForwarding(clickListenerViewIds).getFragment(StaticUiFragment.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key as the argument so that onCreateView can read either one.
        outState.putInt(LAYOUT_RESID_INTENT_CODE, layoutResId);
        super.onSaveInstanceState(outState);
    }
}
