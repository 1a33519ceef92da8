/*
 * Shows the pedometer history screen: ActivityDecorator sets its title and hosts a single
 * PedometerHistoryFragment.
 */
package com.solveren.wlc.pedometer;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class PedometerHistoryActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityDecorator(this).setTitle(R.string.pedometer_history).setupWithSingleFragment(new PedometerHistoryFragment());
    }
}
