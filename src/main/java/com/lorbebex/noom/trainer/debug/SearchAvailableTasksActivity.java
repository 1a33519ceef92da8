/*
 * Hosts a new SearchAvailableTasksFragment as its only fragment, under the search-tasks title with
 * the home-as-up button turned off.
 */
package com.lorbebex.noom.trainer.debug;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

/**
 * Activity responsible for hosting the SearchAvailableTasksFragment.
 */
public class SearchAvailableTasksActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity is set up first, before the decorator configures this activity.
        super.onCreate(savedInstanceState);

        ActivityDecorator activityDecorator = new ActivityDecorator(this)
                                                               .setTitle(R.string.noom_search_tasks_title)
                                                               .setDisplayHomeAsUpEnabled(false);

        SearchAvailableTasksFragment fragment = new SearchAvailableTasksFragment();
        activityDecorator.setupWithSingleFragment(fragment);
    }

}
