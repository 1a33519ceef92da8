package com.lorbebex.common.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps all the intent/flags options for launching an activity in one class.
 */
public class LaunchUtils {
	/**
	 * create a launching intent for a component name
	 */
	public static Intent createIntentToLaunchAppLikeLauncher(Context context, Class<?> launchActivityClass) {
		// Delegates to the ComponentName overload, so the result has the same launcher action,
		// category and flags.
		return createIntentToLaunchAppLikeLauncher(new ComponentName(context, launchActivityClass));
	}

	/**
	 * create a launching intent for a component name
	 */
	public static Intent createIntentToLaunchAppLikeLauncher(String packageName, String launchActivityClassName) {
		return createIntentToLaunchAppLikeLauncher(new ComponentName(packageName, launchActivityClassName));
	}

	/**
	 * create a launching intent that behaves like the home/launcher
	 * activity intent. This will bring back the task from the background if it
	 * already exists.
	 */
	private static Intent createIntentToLaunchAppLikeLauncher(ComponentName componentName) {
		// ACTION_MAIN with CATEGORY_LAUNCHER matches what the home screen sends, so an existing
		// task for this component is brought forward rather than started a second time.
		Intent startAppIntent = new Intent(Intent.ACTION_MAIN);
		startAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startAppIntent.setComponent(componentName);
		// setFlags replaces any flags. NEW_TASK lets a non-activity context start it, and
		// RESET_TASK_IF_NEEDED brings an existing task back in its last state.
		startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return startAppIntent;
	}

	/**
	 * create an intent to launch an activity, clearing the activities above it
	 **/
	public static Intent createIntentToLaunchActivityToTop(String packageName, String launchActivityClassName) {
		// CLEAR_TOP finishes the activities above the target when it is already in the task.
		return createIntentToLaunchActivity(new ComponentName(packageName, launchActivityClassName),
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	/**
	 * create an intent to launch an activity, clearing the activities above it
	 **/
	public static Intent createIntentToLaunchActivityToTop(Context context,
			Class<? extends Activity> launchActivityClass) {
		return createIntentToLaunchActivity(new ComponentName(context, launchActivityClass),
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	/**
	 * Create the same intent as above, but copy the extras of the given intent
	 * so that they are passed to the launched activity
	 **/
	public static Intent createIntentToLaunchActivityToTop(Context context,
			Class<? extends Activity> launchActivityClass, Intent extrasIntent) {
		Intent intentToReturn = createIntentToLaunchActivityToTop(context, launchActivityClass);
		// Extras are copied only when the given intent exists and has some; otherwise the plain
		// intent is returned.
		if (extrasIntent != null && extrasIntent.getExtras() != null)
			intentToReturn.putExtras(extrasIntent.getExtras());
		return intentToReturn;
	}

	/**
	 * Launch the activity without destroying the activities above it
	 * (no FLAG_ACTIVITY_CLEAR_TOP).
	 **/
	public static Intent createIntentToLaunchActivityToTopWithoutDestroyingStackHistory(Context context,
			Class<?> launchActivityClass) {
		// Without CLEAR_TOP, the activities above the target stay on the back stack.
		return createIntentToLaunchActivity(new ComponentName(context, launchActivityClass),
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	private static Intent createIntentToLaunchActivity(ComponentName launchActivityComponentName, int intentFlags) {
		// There is no launcher category and no NEW_TASK here, so a caller starting this from a
		// non-activity context has to add FLAG_ACTIVITY_NEW_TASK.
		Intent launchActivityIntent = new Intent(Intent.ACTION_MAIN);
		launchActivityIntent.setComponent(launchActivityComponentName);
		launchActivityIntent.setFlags(intentFlags);
		return launchActivityIntent;
	}
}
