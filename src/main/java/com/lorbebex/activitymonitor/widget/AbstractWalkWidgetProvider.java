package com.lorbebex.activitymonitor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Base for the walk widgets. Each subclass returns a layout that
 * WidgetUpdateService.getWalkWidgetUpdater must accept, or updates throw IllegalArgumentException.
 */
public abstract class AbstractWalkWidgetProvider extends AppWidgetProvider
{
	public static final String ACTION_WIDGET_NEEDS_TO_REFRESH = "com.lorbebex.activitymonitor.widget.REFRESH";
	
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
	{
		if (appWidgetIds != null)
		{
			  // The individual ids are not used. Every widget of this provider class receives the
			  // same shared RemoteViews.
			  final ComponentName thisWidget = new ComponentName(context, getClass());
			  final WalkWidgetUpdater widgetUpdater = WidgetUpdateService.getWalkWidgetUpdater(context, getLayoutResId());
			  final RemoteViews remoteViews = widgetUpdater.getRemoteViews();
			  appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		
		// Refreshes go through WidgetUpdateService so the work runs off the main thread. No step
		// count is attached, so the service reads 0.
		if (intent.getAction().equals(ACTION_WIDGET_NEEDS_TO_REFRESH))
		{
			// The widget needs to be refreshed, update it using a background service.
			
			final Intent serviceIntent = new Intent(context, WidgetUpdateService.class);
			
			// Make sure to update the correct widget.
			serviceIntent.putExtra(WidgetUpdateService.INTENT_EXTRA_WIDGET_LAYOUT_RES_ID, getLayoutResId());
			context.startService(serviceIntent);
		}
		else
		{
			// Let the super class handle that intent.
			super.onReceive(context, intent);
		}
	}

	
	/**
	 * Subclasses should return the resource id of their main layout resource.
	 */
	protected abstract int getLayoutResId();
}
