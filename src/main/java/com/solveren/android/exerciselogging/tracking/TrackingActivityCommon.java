/*
 * Static helpers that open TrackingMapActivity from an Activity or a FragmentContext, optionally
 * finishing the caller, plus a switch for the indoor map warning text. The one-argument overloads
 * also stop the app-startup method trace and start the trace that runs from selection until start.
 * They then open the tracking screen without finishing the caller.
 */
package com.solveren.android.exerciselogging.tracking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solveren.android.exerciselogging.debug.ProfilingUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class TrackingActivityCommon {

	public static void startTrackingActivity(Activity callingActivity, boolean finishCallingActivity)
	{
		Intent intent = new Intent(callingActivity, TrackingMapActivity.class);
		callingActivity.startActivity(intent);
		// finish runs after startActivity, so the caller closes only once the tracking screen has
		// been requested.
		if (finishCallingActivity) {
			callingActivity.finish();
		}
	}
	
	public static void showIndoorMapWarning( boolean show, Activity activity ) 
	{
		TextView tv  = (TextView) activity.findViewById(R.id.indoor_map_warning_tv);
		if (!show) { 
			// GONE also removes the warning from the layout, rather than only hiding it.
			tv.setVisibility(View.GONE);
		}
		else {
			tv.setVisibility(View.VISIBLE);
		}
	}

	public static void startTrackingActivity(Activity activityToStartFrom) 
	{
		// The startup trace is stopped before the next trace starts, so the two never run
		// together.
		ProfilingUtils.stopMethodTracing( ProfilingUtils.APP_STARTUP_TRACE );
		ProfilingUtils.startMethodTracing( ProfilingUtils.SELECT_RECORD_UNTIL_START_TRACE );
		
		startTrackingActivity(activityToStartFrom, false);
	}
	
	public static void startTrackingActivity(FragmentContext context, boolean finishCallingActivity)
	{
		Intent intent = new Intent(context, TrackingMapActivity.class);
		context.startActivity(intent);
		if (finishCallingActivity) {
			context.finish();
		}
	}
	
	public static void startTrackingActivity(FragmentContext context) 
	{
		ProfilingUtils.stopMethodTracing( ProfilingUtils.APP_STARTUP_TRACE );
		ProfilingUtils.startMethodTracing( ProfilingUtils.SELECT_RECORD_UNTIL_START_TRACE );
		
		startTrackingActivity(context, false);
	}
}
