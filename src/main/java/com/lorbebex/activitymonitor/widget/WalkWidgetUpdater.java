package com.lorbebex.activitymonitor.widget;

import android.content.ComponentName;
import android.widget.RemoteViews;

/**
 * getRemoteViews returns the same instance that updateRemoteViews changes, so callers push the
 * latest state.
 */
public interface WalkWidgetUpdater
{
	/**
	 * Updates UI elements inside the widget's RemoteViews instance, based on the current step count.
	 */
	public void updateRemoteViews(int stepCount);
	public RemoteViews getRemoteViews();
	public ComponentName getComponentName();
	
}
