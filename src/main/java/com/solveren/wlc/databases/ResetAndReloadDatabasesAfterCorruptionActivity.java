package com.solveren.wlc.databases;

import android.content.Context;
import android.content.Intent;

import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.LaunchUtils;

/**
 * Shown after corruption is detected. It rebuilds the preloaded databases and finishes itself once
 * master foods is usable.
 */
public class ResetAndReloadDatabasesAfterCorruptionActivity extends BaseFragmentActivity {

	private boolean resetStarted;

	@Override
	protected void onResume() {
		super.onResume();
		if (resetStarted) {
			return;
		}
		resetStarted = true;
		// Timestamps and files are cleared before the availability check, so it starts from
		// nothing. This runs only on the first resume.
		PreloadedDatabases.clearVersionCheckTimestamps(this);
		PreloadedDatabases.clearDatabaseFoldersAndFiles(this);
		PreloadedDatabases.ensureAllDatabasesAreAvailableAndCheckForNewestVersion(this);
		
		// Start waiting on one of the databases to become available for use, and finish this Activity once the database is available.
		FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(new FragmentContext(this), new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {

			@Override
			public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
				ResetAndReloadDatabasesAfterCorruptionActivity.this.finish();
			}
		});
	}
	
	public static void launchActivity(Context context) {
		Intent activityLaunchIntent = LaunchUtils.createIntentToLaunchActivityToTop(context, ResetAndReloadDatabasesAfterCorruptionActivity.class);
		// NEW_TASK is needed because the caller passes an application context, not an Activity.
		activityLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(activityLaunchIntent);
	}
}
