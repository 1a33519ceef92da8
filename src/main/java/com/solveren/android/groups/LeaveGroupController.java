/*
 * Leaves the user's current group after a confirmation dialog. A positive answer shows a progress
 * toast and posts the group id to the server's leave endpoint for this user. Only the success
 * callback clears local group state, deletes cached posts and relaunches the groups home; a
 * failure shows an error toast and leaves local state as it was.
 */
package com.solveren.android.groups;

import android.content.DialogInterface;
import android.widget.Toast;

import com.solveren.android.common.CallbackAdapter;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit.RetrofitError;

public class LeaveGroupController {

    private final FragmentContext fragmentContext;
    private final String accessCode;
    private final NoomGroupsLocalSettings localSettings;

    public LeaveGroupController(final FragmentContext fragmentContext) {
        this.fragmentContext = fragmentContext;
        // The access code is read once here and reused in the leave URL.
        accessCode = new AccessCodeSettings(fragmentContext).getAccessCode();
        localSettings = new NoomGroupsLocalSettings(fragmentContext);
    }

    public void showConfirmationDialog() {
        SimpleDialog.createSimpleDialog(fragmentContext)
                .withTitle(R.string.groups_leave_confirm)
                .withText(R.string.groups_leave_confirm_dialog_text)
                .withPositiveButton(R.string.groups_leave_confirm_button_text)
                .withNegativeButton(R.string.simple_dialog_cancel)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed on any button; only BUTTON_POSITIVE goes on to
                        // leave, so Cancel does nothing more.
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Toast.makeText(fragmentContext, R.string.groups_leave_executing_leave_action, Toast.LENGTH_LONG).show();
                            leaveGroup();
                        }
                    }
                })
                .show();
    }

    /**
     * Requires a stored group membership, since getGroupMembership() is dereferenced without a
     * check. The URL is the server base plus /users/, the access code and /leave.
     */
    private void leaveGroup() {
        final String url = APIUtilities.getServerUrl(fragmentContext) + "/users/" + accessCode + "/leave";
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        final int groupId = localSettings.getGroupMembership().getGroupId();
        nvps.add(new BasicNameValuePair("groupId", Integer.toString(groupId)));

        if (LocalConfigurationFlags.DEBUG_USER) {
            nvps.add(new BasicNameValuePair("test", "true"));
        }

        FormEncodingBuilderWrapper params =
                new FormEncodingBuilderWrapper().add("groupId", Integer.toString(groupId));

        // Debug users add test=true to the form alongside groupId.
        if (LocalConfigurationFlags.DEBUG_USER) {
            params.add("test", "true");
        }

        // The request is asynchronous; its outcome arrives in leaveUploadListener.
        CoachBaseApi.secure().asyncPost(url, params, leaveUploadListener);
    }

    private final CallbackAdapter leaveUploadListener = new CallbackAdapter() {
        @Override
        protected void onSuccess(String result) {
            // Local state is cleared only after the server confirms: membership, signup completion
            // and the first-member dialog flag are reset and cached posts deleted before the
            // groups home is launched, so it reads them already cleared.
            localSettings.setGroupMembership(null);
            localSettings.setSignupFlowCompletedStatus(false);
            localSettings.setFirstMemberDialogShown(false);
            GroupsFeedTable feedTable = new GroupsFeedTable(fragmentContext);
            feedTable.deleteAllPosts();
            fragmentContext.startActivity(HomeActivityLauncher.getIntentToLaunchGroups(fragmentContext, true));
            Toast.makeText(fragmentContext, R.string.groups_leave_you_have_left, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onFailure(RetrofitError.Kind kind, Throwable e) {
            // Nothing local changes on failure, so this device still holds the membership and the
            // user can try again.
            Toast.makeText(fragmentContext, R.string.groups_leave_error_leaving, Toast.LENGTH_LONG).show();
        }
    };

}
