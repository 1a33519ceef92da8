/*
 * Asks for confirmation before removing a member from the current group, naming the member in the
 * dialog text through the profile looked up by access code. When the user confirms, it posts a
 * kick request to the server, removes the member from the locally kept member list and tells the
 * caller through MemberRemovedListener.
 */
package com.solveren.android.groups.feed;

import android.content.Context;
import android.content.DialogInterface;

import com.solveren.android.groups.APIUtilities;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

public class MemberKickOutController {

    /**
     * Sent as the "by" form field of the kick request.
     */
    private static final String FACILITATOR = "FACILITATOR";
    private final Context context;

    public MemberKickOutController(Context context) {
        this.context = context;
    }
    
    public interface MemberRemovedListener {
        void onMemberRemoved ();
    }

    public void showRemoveUserDialog(final GroupMemberList.GroupMemberEntry memberEntry, final MemberRemovedListener listener) {
        final NoomProfile profile = new ProfileDataAccess(context).getNoomProfileOrDefault(memberEntry.accessCode);

        final String memberName = profile.name;
        SimpleDialog.createSimpleDialog(context).withTitle(R.string.remove_user_headline)
                .withText(context.getResources().getString(R.string.remove_user_text, memberName))
                .withPositiveButton(R.string.simple_dialog_ok)
                .withNegativeButton(R.string.simple_dialog_cancel)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed for either button, but only the positive button
                        // goes on to remove the member.
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Example: a group id of 7 and an access code of abc give the server
                            // URL followed by /groups/7/members/abc/kick.
                            String kickOutUrl = APIUtilities.getServerUrl(context) + "/groups/" + NoomGroupsUtilities.getGroupId(context) + "/members/"
                                    + memberEntry.accessCode + "/kick";
                            // The post is not awaited, so the local removal and the listener call
                            // below run straight after it starts.
                            CoachBaseApi.secure().asyncPost(kickOutUrl, new FormEncodingBuilderWrapper().add("by", FACILITATOR));
                            NoomGroupsUtilities.removeUserFromGroupMembers(context, memberEntry.accessCode);
                            // The listener is called without a null check, so callers must pass
                            // one.
                            listener.onMemberRemoved();
                        }
                    }
                }).show();
    }
}
