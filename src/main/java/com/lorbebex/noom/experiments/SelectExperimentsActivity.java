/*
 * Debug-only host screen: it closes at once for non-debug users, otherwise opens the experiment
 * picker and arranges for cancelling the picker to close this activity too.
 */
package com.lorbebex.noom.experiments;

import android.os.Bundle;

import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;

public class SelectExperimentsActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!LocalConfigurationFlags.DEBUG_USER) {
			// only available to debug users
			finish();
		} else {
			ManualExperimentSelector experimentSelector = new ManualExperimentSelector(this);
			// Without this, cancelling the picker would leave an empty activity open.
			experimentSelector.setFinishActivityCancel();
			experimentSelector.showDialogAndSelectExperiments();
		}
	}

}
