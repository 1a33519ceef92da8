/*
 * Hosts MessageExpandedPostViewFragment as its only fragment. It reads the message UUID and an
 * optional title from the intent and hands the UUID to the fragment as an argument under
 * MESSAGE_UUID. The fragment can change the title later through setTitle, and back presses are
 * offered to the fragment before the activity handles them.
 */
package com.solveren.wlc.ui.messaging;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class MessageExpandedPostViewActivity extends BaseFragmentActivity implements FragmentContext.OnFragmentUiListener {
    /**
     * The fragment reads its argument with the literal "message_uuid", so this value and that
     * literal must stay equal.
     */
    public static final String MESSAGE_UUID = "message_uuid";

    public static final String INTENT_EXTRA_TITLE = "TITLE";

    private ActivityDecorator activityDecorator;

    private Fragment mainFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        String title = getResources().getString(R.string.message_expanded_post_title);
        // Falls back to the resource title when the caller passes none.
        if (getIntent().hasExtra(INTENT_EXTRA_TITLE)) {
            title = getIntent().getExtras().getString(INTENT_EXTRA_TITLE);
        }
        // The intent must carry extras with this key, because the fragment parses the value with
        // UUID.fromString.
        String messageUuid = extras.getString(MESSAGE_UUID);
        mainFragment = new FragmentBuilder().addString(MESSAGE_UUID, messageUuid)
                .getFragment(MessageExpandedPostViewFragment.class);
        activityDecorator = new ActivityDecorator(this).setTitle(title).setupWithSingleFragment(mainFragment);
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the helper reports that the fragment
        // did not take the press.
        if (!FragmentUtils.maybeForwardBackPressToFragment(this, R.id.single_fragment_container)) {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(Fragment sourceFragment, String title) {
        activityDecorator.setTitle(title);
    }
}
