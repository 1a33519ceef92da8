package com.solveren.android.groups.feed.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.groups.GroupsDataController;
import com.solveren.android.groups.feed.GroupExpandedPostViewActivity;
import com.solveren.android.groups.feed.GroupMemberProfileFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

/**
 * Handles clicks on the views the post renderers tag (see Renderer): a poster's name or picture
 * opens that member's profile, and any other view tagged with a post id opens the post expanded.
 */
public class PostViewController implements View.OnClickListener {

    private final FragmentContext context;

    public PostViewController(Fragment fragment) {
        this.context = new FragmentContext(fragment);
    }

    @Override
    public void onClick(View view) {
        Object posterAccessCode = view.getTag(R.id.poster_access_code_key);
        Object postId = view.getTag(R.id.post_id_key);
        if (posterAccessCode != null) {
            showMemberProfile((String) posterAccessCode);
        } else if (postId != null) {
            showExpandedPost((Integer) postId);
        }
    }

    private void showMemberProfile(String accessCode) {
        Intent intent = ActivityDataUtils.getActivityStarter(context, SimpleModalCardActivity.class)
                .extendFromExistingBundle(SimpleModalCardActivity.createExtras(GroupMemberProfileFragment.class))
                .getIntent();
        intent.putExtra(GroupMemberProfileFragment.MEMBER_ACCESS_CODE, accessCode);
        context.startActivity(intent);
    }

    private void showExpandedPost(int postId) {
        Intent intent = new Intent(context, GroupExpandedPostViewActivity.class);
        intent.putExtra("POSTID", postId);
        context.startActivity(intent);
    }

    /**
     * Deletes the post on the server once the user confirms. The feed is downloaded again after
     * the upload, and a screen showing the deleted post closes when it no longer finds it.
     */
    public void showDeletePostConfirmationDialog(final int postId) {
        SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.groups_delete_post_confirm_header)
                .withText(R.string.groups_delete_post_confirm_body)
                .withPositiveButton(R.string.simple_dialog_delete)
                .withNegativeButton(R.string.simple_dialog_cancel)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE && PostViewRendererHelper.isOnline(context)) {
                            new GroupsDataController(context).sendDeletePostToServer(postId);
                        }
                    }
                })
                .show();
    }
}
