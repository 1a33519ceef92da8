/*
 * Recognises the app's deep-link URIs and turns an /open link into an intent that starts a screen
 * inside this app. An internal-scheme URI is first rewritten to the configured app scheme.
 * getIntentForOpenNoomUri then accepts a URI only with that scheme, host solveren.com and path
 * /open. It picks the target from a named action or an activity class name and copies the other
 * query parameters on as extras.
 */
package com.lorbebex.noom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.pro.ProBuyScreenActivity;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class NoomSchemaUtils {
	private static final String LAUNCH_URL_IN_CURRENT_APP_SCHEME = "noominternal";

	private enum LaunchAction {
		BUY_SCREEN,
		COACH_MESSAGE;

		/**
		 * Matches case-insensitively by upper-casing with the server locale, so "buy_screen" gives
		 * BUY_SCREEN; null or unknown text gives null instead of an exception.
		 */
		public static LaunchAction getLaunchAction(String actionStr) {
			LaunchAction action = null;
			if (actionStr != null) {
				try {
					action = LaunchAction.valueOf(actionStr.toUpperCase(StringUtils.SERVER_LOCALE));
				} catch (IllegalArgumentException e) {
				}
			}
			return action;
		}
	}

	public static boolean isNoomInternalSchemeUri(Uri uri) {
		return uri != null && LAUNCH_URL_IN_CURRENT_APP_SCHEME.equals(uri.getScheme());
	}

	public static Uri rewriteNoomInternalSchemeUri(Uri uri) {
		String schema = AppConfiguration.get().getAppOpenUrlScheme();
		return uri.buildUpon().scheme(schema).build();
	}

	public static boolean isNoomSchemaUri(Uri uri) {
		String appSchema = AppConfiguration.get().getAppOpenUrlScheme();
		return uri != null &&
				appSchema.equals(uri.getScheme()) &&
				"solveren.com".equals(uri.getHost());
	}

	public static boolean canGenerateIntentForUri(Uri uri) {
		return isNoomSchemaUri(uri) && "/open".equals(uri.getPath());
	}

	public static Intent getIntentForOpenNoomUri(Context context, Uri uri) {
		if (!canGenerateIntentForUri(uri)) {
			return null;
		}

		// action is checked before event, and either one wins over activity; the class name is
		// used only when no action intent was produced.
		LaunchAction launchAction = LaunchAction.getLaunchAction(uri.getQueryParameter("action"));
		if (launchAction == null) {
			launchAction = LaunchAction.getLaunchAction(uri.getQueryParameter("event"));
		}
		String activityClassName = uri.getQueryParameter("activity");
		if (launchAction == null && activityClassName == null) {
			return null;
		}

		Intent intentToLaunch = null;
		if (launchAction != null) {
			switch (launchAction) {
			case BUY_SCREEN:
				intentToLaunch = ProBuyScreenActivity.getBuyScreenIntent(context, "noom_launch");
				break;
			case COACH_MESSAGE:
				intentToLaunch = HomeActivityLauncher.getIntentToLaunchCoachMessage(context);
				break;
			default:
				break;
			}
		}
		if (intentToLaunch == null) {
			intentToLaunch = getIntentForClassName(context, activityClassName);
		}
		if (intentToLaunch == null) {
			return null;
		}

		// Pass the remaining query parameters on as extras, typed as int or boolean where possible.
		List<NameValuePair> nameValuePairList;
		try {
			// URI.create throws IllegalArgumentException on text that java.net.URI rejects, in
			// which case the whole link yields null.
			nameValuePairList = URLEncodedUtils.parse(URI.create(uri.toString()), "UTF-8");
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (NameValuePair nameValuePair : nameValuePairList) {
			// The three selector keys are skipped so they never become extras.
			if (nameValuePair.getName().equals("activity") || nameValuePair.getName().equals("action") || nameValuePair.getName().equals("event"))
				continue;

			Serializable extraVal = nameValuePair.getValue();
			// A value such as count=3 becomes Integer 3 and flag=TRUE becomes Boolean true;
			// anything else, like name=abc, stays a String.
			try {
				Integer intValue = Integer.parseInt(nameValuePair.getValue());
				extraVal = intValue;
			} catch (NumberFormatException unformated) {
			}
			if ("true".equalsIgnoreCase(nameValuePair.getValue()) || "false".equalsIgnoreCase(nameValuePair.getValue())) {
				extraVal = Boolean.parseBoolean(nameValuePair.getValue());
			}
			intentToLaunch.putExtra(nameValuePair.getName(), extraVal);
		}
		return intentToLaunch;
	}

	private static Intent getIntentForClassName(Context context, String activityClassName) {
		// The component uses this app's package, so only activities of this package can resolve;
		// an unknown name is logged and null is returned.
		ComponentName componentName = new ComponentName(context, activityClassName);
		try {
			ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 0);
			if (activityInfo != null) {
				Intent intent = new Intent();
				intent.setComponent(componentName);
				return intent;
			}
			DebugUtils.debugLog("NoomLaunchActivity", "invalid activity class:" + activityClassName);
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtils.debugLog("NoomLaunchActivity", "invalid activity class:" + activityClassName);
		}
		return null;
	}

}
