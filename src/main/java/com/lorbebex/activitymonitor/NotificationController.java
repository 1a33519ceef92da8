/*
 * Shows a notification once, when a step count first reaches the goal, but only if step-goal
 * reminders are enabled in the settings. Cancelling uses the same resource id that is passed to
 * NotificationHelper.
 */
package com.lorbebex.activitymonitor;

import android.app.NotificationManager;
import android.content.Context;

import com.solveren.wlc.pedometer.PedometerActivity;
import com.lorbebex.common.android.utils.NotificationHelper;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

public final class NotificationController {

	private NotificationController() { } // utility class, no instances

	public static void maybeShowStepNotifications(int oldStepCount, int newStepCount, int stepGoal, Context context) {

		NoomTrainerSettings settings = new NoomTrainerSettings(context);
		if (!settings.getStepGoalRemindersEnabled()) {
			return;
		}

		// Passes only when the old count is below the goal and the new one is at or above it. With
		// a goal of 10000, going from 9990 to 10005 notifies, while going from 10005 to 10020 does
		// not.
		if (oldStepCount < stepGoal && newStepCount < stepGoal || oldStepCount >= stepGoal) {
			return; // only show notification once when exceeding goal
		}

		NotificationHelper notifications = new NotificationHelper(context, R.string.noom_walk_notification_id);
		notifications.showNotification(context.getString(R.string.noom_walk_goal_reached_title),
				context.getString(R.string.noom_walk_goal_reached_details), NoomLauncher.getIntentToLaunchAndRedirect(context,
						PedometerActivity.class), R.drawable.icon_footsteps_notification);

	}

	public static void cancelStepNotifications(Context context) {

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.noom_walk_notification_id);

	}

}
