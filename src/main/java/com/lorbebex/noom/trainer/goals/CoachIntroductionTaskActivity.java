/*
 * Shows a screen whose single fragment is a CoachIntroductionFragment. ActivityDecorator sets an
 * empty title and attaches the fragment once the base activity's onCreate has run.
 */
package com.lorbebex.noom.trainer.goals;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.coaching.messaging.CoachIntroductionFragment;

public class CoachIntroductionTaskActivity extends BaseFragmentActivity {
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	//Setup ActionBar
        new ActivityDecorator(this)
            .setTitle("")
			.setupWithSingleFragment(new CoachIntroductionFragment());
    }

}
