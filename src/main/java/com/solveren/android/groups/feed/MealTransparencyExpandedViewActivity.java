/*
 * Opens a screen titled with the meal transparency action bar string that holds a single new
 * MealTransparencyExpandedViewFragment.
 */
package com.solveren.android.groups.feed;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class MealTransparencyExpandedViewActivity extends BaseFragmentActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityDecorator(this).setTitle(R.string.meal_transparency_action_bar_text).setupWithSingleFragment(new MealTransparencyExpandedViewFragment());
    }

}
