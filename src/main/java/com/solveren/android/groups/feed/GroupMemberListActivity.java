/*
 * Hosts GroupMemberListFragment as the single fragment of a titled activity and offers each back
 * press to that fragment first.
 */
package com.solveren.android.groups.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.lorbebex.resources.R;

public class GroupMemberListActivity extends BaseFragmentActivity {

    private Fragment mainFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainFragment = new GroupMemberListFragment();
        new ActivityDecorator(this).setTitle(R.string.groups_member_list_title)
                .setupWithSingleFragment(mainFragment);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when the forwarding call returns false.
        if (!FragmentUtils.maybeForwardBackPressToFragment(this, R.id.single_fragment_container)) {
            super.onBackPressed();
        }
    }
}
