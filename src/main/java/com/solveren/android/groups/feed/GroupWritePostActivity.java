/*
 * Hosts GroupWritePostFragment as its only fragment and titles the screen from the TITLE extra.
 * The optional button-text and input-hint resource ids are forwarded into the fragment's arguments
 * under the same keys.
 */
package com.solveren.android.groups.feed;

import android.content.Intent;
import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;

public class GroupWritePostActivity extends BaseFragmentActivity
{
    public static final String INTENT_EXTRA_TITLE = "TITLE";
    public static final String INTENT_EXTRA_BUTTON_TEXT_ID = "BUTTON_TEXT_ID";
    public static final String INTENT_EXTRA_INPUT_HINT_ID = "INPUT_HINT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentBuilder fragmentBuilder = new FragmentBuilder();
        Intent intent = getIntent();


        // Copied only when present, so the fragment can tell a missing id apart from a zero value.
        if (intent.hasExtra(INTENT_EXTRA_BUTTON_TEXT_ID)) {
            fragmentBuilder.addInt(INTENT_EXTRA_BUTTON_TEXT_ID, intent.getExtras().getInt(INTENT_EXTRA_BUTTON_TEXT_ID));
        }

        if (intent.hasExtra(INTENT_EXTRA_INPUT_HINT_ID)) {
            fragmentBuilder.addInt(INTENT_EXTRA_INPUT_HINT_ID, intent.getExtras().getInt(INTENT_EXTRA_INPUT_HINT_ID));
        }

        // getExtras is dereferenced without a presence check, so callers start this activity with
        // extras that carry the title.
        new ActivityDecorator(this).setTitle(getIntent().getExtras().getString(INTENT_EXTRA_TITLE))
                .setupWithSingleFragment(fragmentBuilder.getFragment(GroupWritePostFragment.class));
    }
}
