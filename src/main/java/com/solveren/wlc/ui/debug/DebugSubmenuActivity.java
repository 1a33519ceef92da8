/*
 * Hosts any debug fragment named in its launch intent as a single-fragment screen with up
 * navigation and the debug title. The static helpers store the fragment's fully qualified class
 * name, and onCreate loads that class by reflection, so a hosted fragment needs a public
 * no-argument constructor.
 */
package com.solveren.wlc.ui.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class DebugSubmenuActivity extends BaseFragmentActivity {
    private static final String EXTRA_FRAGMENT_CLASS_NAME = "EXTRA_FRAGMENT_CLASS_NAME";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // getExtras must not return null here, so the activity should be launched only through the
        // static helpers, which always set this extra.
        String fragmentClass = getIntent().getExtras().getString(EXTRA_FRAGMENT_CLASS_NAME);

        if (StringUtils.isEmpty(fragmentClass)) {
            throw new IllegalStateException("Activity launched without a fragment class name");
        }

        Fragment fragment;

        // A class that is missing, cannot be instantiated or is not a Fragment fails inside this
        // try and ends in a RuntimeException naming the class.
        try {
            Class<? extends Fragment> clazz =
                    (Class<? extends Fragment>) Class.forName(fragmentClass);
            fragment = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to load fragment class: " + fragmentClass);
        }

        new ActivityDecorator(this)
                .setDisplayHomeAsUpEnabled(true)
                .setTitle(R.string.home_menu_debug)
                .setupWithSingleFragment(fragment);
    }

    public static Intent getIntentToStartActivity(Context context,
                                                  Class<? extends Fragment> fragmentClass) {
        Intent launchIntent = new Intent(context, DebugSubmenuActivity.class);
        launchIntent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());

        return launchIntent;
    }

    public static void startActivity(Context context, Class<? extends Fragment> fragmentClass) {
        Intent launchIntent = getIntentToStartActivity(context, fragmentClass);
        context.startActivity(launchIntent);
    }
}
