package com.solveren.android.groups.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.base.BaseFragment;
import com.lorbebex.resources.R;

/**
 * Shown in the groups tab once the user has signed up and no group has been found yet: it tells
 * the user that a group is being put together.
 */
public class GroupsDoneFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_signup_done_layout, container, false);
    }
}
