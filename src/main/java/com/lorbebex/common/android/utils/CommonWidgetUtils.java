package com.lorbebex.common.android.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

public class CommonWidgetUtils
{
	private static final String INTENT_DATA_URI_SCHEME_NOOM = "noom";
	public static final Uri WIDGET_CLICK = Uri.parse("wsl://widgets/intent_originated_from_click_on_widget");
	
	//Binding an intent to a view makes that view clickable and causes the app to open when clicked 
	public static void bindIntentActionToClickEventOfView(Context context, String packageName, RemoteViews rv , Class<? extends Activity>activityClass , String action, int viewId , String intentDataString)
	{
		Intent activityIntent = new Intent(action);
		activityIntent.setComponent(new ComponentName(packageName, activityClass.getName()));
		// NEW_TASK is needed because a widget click starts the activity from outside any activity
		// context.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
        						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		bindIntentToClickEventOfView(context , rv, activityIntent, viewId , intentDataString);
	}
	
	public static void bindIntentToClickEventOfView(Context context, RemoteViews rv , Intent intent, int viewId , String intentDataString)
	{
		setIntentData(intent, intentDataString);
		// Request code 1 and flags 0 are the same on every call, so only the unique data set above
		// keeps each view's pending intent distinct.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);
		rv.setOnClickPendingIntent(viewId, pendingIntent);
	}
	
	/**
	 * Set unique data to the given intent, so it is distinct (per Intent.filterEquals) from other intents.
	 * @param intent
	 */
	private static void setIntentData(Intent intent, String uniqueStringForWidget) 
	{
		// The time goes in the fragment, so the same widget string still yields a new URI, e.g.
		// "noom:stats#12345".
		String timeNow = String.valueOf(System.currentTimeMillis());
		Uri dataUri = Uri.fromParts(INTENT_DATA_URI_SCHEME_NOOM,uniqueStringForWidget, timeNow);
		intent.setData(dataUri);
	}
}
