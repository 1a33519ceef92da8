/*
 * Wires a join button to a two-step server sign-up. onViewCreated prepares the context and
 * progress dialog that onClick later uses, so a click can only be handled after the view is
 * created. The profile upload must succeed before the clustering request is sent. If either call
 * fails, onSignupFailed runs and nothing is stored locally; local settings are written only after
 * both calls succeed.
 */
package com.solveren.android.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solveren.android.common.CallbackAdapter;
import com.solveren.android.groups.signup.GroupsDoneFragment;
import com.solveren.android.groups.signup.GroupsSignupPageFragment;
import com.solveren.shared.groups.model.GroupProfile;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.resources.R;

import retrofit.RetrofitError;

/**
 * The groups tab of a user without a group who may sign up: it tells what groups are for, and its
 * button sends the user's group profile to the server and asks to be placed in a group. Once both
 * succeed the sign-up is marked complete and the tab shows the waiting screen.
 */
public class GroupsPurposeFragment extends BaseFragment implements View.OnClickListener {

    private FragmentContext context;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_purpose_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = new FragmentContext(this);
        view.findViewById(R.id.groups_purpose_join_button).setOnClickListener(this);
        progressDialog = ProgressDialog.createProgressDialog(context).withText(R.string.groups_signup_uploading_profile);
    }

    @Override
    public void onClick(View v) {
        // The access code is read once and captured, so the clustering request uses the same code
        // as the profile that was uploaded.
        final String accessCode = AccessCodeSettings.getAccessCode(context);
        // The profile data is built before the upload and kept for onSignupComplete, which stores
        // exactly what was sent to the server.
        final GroupProfileData groupProfileData = GroupsSignupPageFragment.initProfileData(context);
        progressDialog.show();
        NoomGroupsUtilities.saveGroupProfileToServer(context, new GroupProfile(accessCode, groupProfileData), new CallbackAdapter() {
            @Override
            protected void onSuccess(String responseBody) {
                // Clustering is requested only inside the upload's success callback, so it never
                // runs against a profile the server has not received.
                NoomGroupsUtilities.cluster(context, accessCode, new CallbackAdapter() {
                    @Override
                    protected void onSuccess(String responseBody) {
                        onSignupComplete(groupProfileData);
                    }

                    @Override
                    protected void onFailure(RetrofitError.Kind errorKind, Throwable e) {
                        onSignupFailed();
                    }
                });
            }

            @Override
            protected void onFailure(RetrofitError.Kind errorKind, Throwable e) {
                onSignupFailed();
            }
        });
    }

    private void onSignupComplete(GroupProfileData groupProfileData) {
        progressDialog.dismiss();
        // These settings are written before the fragment swap and whether or not the view still
        // exists, so a user who has left the screen still counts as signed up.
        NoomGroupsLocalSettings localSettings = new NoomGroupsLocalSettings(context);
        localSettings.setGroupProfileData(groupProfileData);
        localSettings.setSignupFlowCompletedStatus(true);
        // The tab's mode now is the waiting screen; it takes this fragment's place at once.
        if (!context.isDestroyed() && isAdded()) {
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved, since the network callback can arrive at any time; the guard above
            // skips the swap once the fragment is gone.
            getFragmentManager().beginTransaction()
                    .replace(R.id.multi_mode_fragment_container, new GroupsDoneFragment())
                    .commitAllowingStateLoss();
        }
    }

    private void onSignupFailed() {
        // The dialog is dismissed on both failure paths; the user stays on this screen and can
        // press the button again.
        progressDialog.dismiss();
        ToastUtils.showCenteredToast(context, R.string.groups_signup_error_uploading_profile, Toast.LENGTH_SHORT);
    }
}
