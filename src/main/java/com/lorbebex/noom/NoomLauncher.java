/*
 * Builds intents that open the app's configured launch activity and tell it where to go next, and
 * performs that redirect once the launch activity runs. The target travels as an extra, either an
 * activity class or a whole intent. The launch activity then calls maybeRedirectToTargetActivity
 * or maybeRedirectToTargetIntent to read that extra and start the target. The boolean result tells
 * it whether anything was forwarded.
 */
package com.lorbebex.noom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solveren.android.exerciselogging.manualinput.ManualInputActivity;
import com.solveren.android.exerciselogging.tracking.TrackingMapActivity;
import com.solveren.common.android.AppConfiguration;
import com.lorbebex.common.android.utils.LaunchUtils;

public class NoomLauncher {
	public static final String INTENT_EXTRA_ACTIVITY_TO_REDIRECT = "INTENT_EXTRA_ACTIVITY_TO_LAUNCH";
	public static final String INTENT_EXTRA_INTENT_TO_REDIRECT = "INTENT_EXTRA_INTENT_TO_LAUNCH";

	public static final String LOG_FOOD_ACTION = "logFood";
	public static final String START_EXERCISE_ACTION = "logFood";
	public static final String DO_SCHEDULED_EXERCISE_ACTION = "doScheduledExercise";

	public static Intent getIntentToLaunchNoom(Context context) {
		// A null target adds no redirect extra, so the launch activity simply opens.
		return getIntentToLaunchAndRedirect(context, null);
	}

	public static Intent getIntentToLaunchAndRedirect(Context context, Class<? extends Activity> activityToRedirect) {
		Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, getLaunchActivity());
		// setFlags replaces any flags already set, leaving exactly CLEAR_TOP and SINGLE_TOP, so an
		// existing launch activity is reused rather than stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						    Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (activityToRedirect != null) {
			intent.putExtra(INTENT_EXTRA_ACTIVITY_TO_REDIRECT, activityToRedirect);
		}
		return intent;
	}

	public static Intent getIntentToLaunchAndRedirectToIntent(Context context, Intent intentToRedirect) {
		Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, getLaunchActivity());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						    Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(INTENT_EXTRA_INTENT_TO_REDIRECT, intentToRedirect);
		return intent;
	}

	public static Intent getIntentToLaunchActivity(Context context, Class<? extends Activity> activityToRedirect, boolean shouldReturnToCoach) {
		Intent intent = getIntentToLaunchAndRedirect(context, activityToRedirect);
		if (shouldReturnToCoach) {
			// RETURN_DIRECTLY sits among the extras, so getRedirectIntent copies it on to the
			// target activity.
			intent.putExtra("RETURN_DIRECTLY", true);
		}
		return intent;
	}

	public static final Class getLaunchActivity() {
		return AppConfiguration.get().getLaunchActivity();
	}

	public static final Intent getIntentToLaunchAndStartScheduledExercise(Context context) {
		Intent intent = NoomLauncher.getIntentToLaunchAndStartExercise(context);
		intent.setAction(DO_SCHEDULED_EXERCISE_ACTION);
		return intent;
	}

	public static final Intent getIntentToLaunchAndStartExercise(Context context) {
		Intent intent;
		// Manual entry is used unless GPS exercise is allowed. The action set here stays on the
		// launch intent, since getRedirectIntent uses ACTION_MAIN and copies only extras.
		if (!AppConfiguration.get().allowGPSExercise(context)) {
			intent = NoomLauncher.getIntentToLaunchActivity(context, ManualInputActivity.class, true);
		} else {
			intent = NoomLauncher.getIntentToLaunchActivity(context, TrackingMapActivity.class, true);
			intent.setAction(START_EXERCISE_ACTION);
			intent.putExtra("RETURN_DIRECTLY", true);
		}
		return intent;
	}

	public static final boolean maybeRedirectToTargetActivity(Activity launchedActivity) {
		boolean result = false;
		Intent incomingIntent = launchedActivity.getIntent();
		// No extras or no target class means nothing is started and false is returned.
		Bundle extras = incomingIntent.getExtras();
		if (extras != null) {
			Class<? extends Activity> targetActivity =
				(Class<? extends Activity>) incomingIntent.getExtras().get(INTENT_EXTRA_ACTIVITY_TO_REDIRECT);
			if (targetActivity != null) {
				final Intent redirectedIntent = getRedirectIntent(launchedActivity, extras, targetActivity);
				launchedActivity.startActivity(redirectedIntent);
				result = true;
			}
		}
		return result;
	}

	public static final boolean maybeRedirectToTargetIntent(Activity launchedActivity, Intent incomingIntent) {
		boolean result = false;
		final Intent redirectedIntent = incomingIntent.getParcelableExtra(INTENT_EXTRA_INTENT_TO_REDIRECT);
		// Starts the wrapped intent only when it resolves to an activity of this app's own
		// package; unresolved or foreign targets give false.
		if (redirectedIntent != null && isIntentForOwnPackage(launchedActivity, redirectedIntent)) {
			// Read and write URI-grant bits are cleared so starting it passes on no URI
			// permissions; other flags are kept.
			redirectedIntent.setFlags(redirectedIntent.getFlags() &
									  ~(Intent.FLAG_GRANT_READ_URI_PERMISSION |
										Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			launchedActivity.startActivity(redirectedIntent);
			result = true;
		}
		return result;
	}

	private static boolean isIntentForOwnPackage(Context context, Intent intent) {
		ComponentName target = intent.resolveActivity(context.getPackageManager());
		return target != null && context.getPackageName().equals(target.getPackageName());
	}

	private static Intent getRedirectIntent(Context context, Bundle extras, Class<? extends Activity> targetActivity) {
		final Intent redirectedIntent = new Intent();
		redirectedIntent.setAction(Intent.ACTION_MAIN);
		redirectedIntent.setComponent(new ComponentName(context, targetActivity));
		if (extras != null) {
			redirectedIntent.putExtras(extras);
		}
		// CLEAR_TOP removes activities above an existing instance of the target.
		redirectedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return redirectedIntent;
	}

	public static boolean isIntentForActivity(Intent intent, Class<? extends Activity> cls) {
		// Compares fully qualified class names and needs an explicit intent, as getComponent
		// returns null without a component.
		return intent.getComponent().getClassName().equals(cls.getName());
	}
}
