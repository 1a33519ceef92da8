/*
 * Wires the feed's add-post button. A tap reports an event and starts GroupWritePostActivity,
 * passing the new-post title as the "TITLE" extra.
 */
package com.solveren.android.groups.feed;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class PostButtonController  {

    public PostButtonController(Fragment fragment) {
        this.context = new FragmentContext(fragment);
        // The button is looked up in the constructor, so the fragment's view must already be
        // created when this controller is built.
        this.button = context.findViewById(R.id.groups_add_post_button);
        this.fragment = fragment;

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                
                NoomGroupsUtilities.sendEventToServer("feed_share_button_clicked");
                
                Intent postActivityIntent = new Intent(context, GroupWritePostActivity.class);
                // The title is read from the fragment's resources each time the button is tapped.
                postActivityIntent.putExtra("TITLE",
                        PostButtonController.this.fragment.getResources().getString(R.string.groups_new_post_title));
                
                context.startActivity(postActivityIntent);
            }
        });
    }

    private FragmentContext context;
    private View button;
    private final Fragment fragment;
}
