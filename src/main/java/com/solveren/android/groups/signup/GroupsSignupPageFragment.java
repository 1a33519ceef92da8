package com.solveren.android.groups.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.wlc.signuphealth.SignUpFlowActivity;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.ui.common.FragmentContext;

/**
 * Base of the groups sign-up pages. Each page reads the group profile data when its view is made,
 * so it sees what earlier pages stored, and stores its own part back to the local settings.
 */
public abstract class GroupsSignupPageFragment extends MultiPageActivity.MultiPageHostedFragment implements MultiPageActivity.Page {

    protected FragmentContext context;
    protected GroupProfileData groupProfileData;

    /**
     * The stored group profile data, or new data for this device when none is stored yet.
     */
    public static GroupProfileData initProfileData(Context context) {
        return SignUpFlowActivity.initProfileData(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);
        groupProfileData = initProfileData(context);
    }

    protected void saveProfileData() {
        new NoomGroupsLocalSettings(context).setGroupProfileData(groupProfileData);
    }

    @Override
    public boolean onPageForward() {
        return true;
    }

    @Override
    public boolean onPageBackward() {
        return true;
    }
}
