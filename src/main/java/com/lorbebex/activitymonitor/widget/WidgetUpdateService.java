package com.lorbebex.activitymonitor.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

/**
 * Updates the walk widgets.
 * 
 * The advantage of using an IntentService to do the actual UI modifications in the widget is
 * that we don't block the UI thread: all the methods updating the walk widget happen inside the
 * onHandleIntent event for this IntentService, which happens in a different thread.
 */
public class WidgetUpdateService extends IntentService
{
	public static final String INTENT_EXTRA_WIDGET_LAYOUT_RES_ID = "widgetLayoutResId";
	public static final String INTENT_EXTRA_WIDGET_STEP_COUNT = "currentStepCount";

	/**
	 * Static so that the provider's onUpdate and this service share one updater, and one
	 * RemoteViews, per layout until this service applies the next step update.
	 */
	private static SmallWidgetUpdater smallWidgetUpdater;
	private static LargeWidgetUpdater largeWidgetUpdater;

	public WidgetUpdateService()
	{
		super(WidgetUpdateService.class.getName());
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			// Get an updater for the desired layout resource id.
			final int widgetLayoutResId = intent.getIntExtra(INTENT_EXTRA_WIDGET_LAYOUT_RES_ID, 0);
			final WalkWidgetUpdater widgetUpdater = getWalkWidgetUpdater(this, widgetLayoutResId);
			
			// Make the update.
			final int currentStepCount = intent.getIntExtra(INTENT_EXTRA_WIDGET_STEP_COUNT, 0);
			widgetUpdater.updateRemoteViews(currentStepCount);
			
			// Apply changes to all widgets of this type.
			try
			{
				final AppWidgetManager manager = AppWidgetManager.getInstance(this);
				manager.updateAppWidget(widgetUpdater.getComponentName(), widgetUpdater.getRemoteViews());
			}
			catch (Throwable ex)
			{
				Crashlytics.logException(ex);
			}
			
			// Start the next update from a new updater, so its RemoteViews does not keep growing.
			if (widgetLayoutResId == R.layout.noom_walk_widget_small)
			{
				smallWidgetUpdater = null;
			}
			else
			{
				largeWidgetUpdater = null;
			}
		}
	}

	/**
	 * Creates one updater per layout on first use. Its constructor reads the settings and the
	 * current day's steps.
	 */
	public static WalkWidgetUpdater getWalkWidgetUpdater(final Context context, final int widgetLayoutResId)
	{
		final WalkWidgetUpdater widgetUpdater;
		
		if (widgetLayoutResId == R.layout.noom_walk_widget_small)
		{
			if (smallWidgetUpdater == null)
			{
				smallWidgetUpdater = new SmallWidgetUpdater(context);
			}
			
			widgetUpdater = smallWidgetUpdater;
		}
		else if (widgetLayoutResId == R.layout.noom_walk_widget_large)
		{
			if (largeWidgetUpdater == null)
			{
				largeWidgetUpdater = new LargeWidgetUpdater(context);
			}
			
			widgetUpdater = largeWidgetUpdater;
		}
		else
		{
			DebugUtils.assertError("Bad resource id for widget: '" + widgetLayoutResId + "'.");
			throw new IllegalArgumentException("Bad resource id for widget:'" + widgetLayoutResId + "'.");
		}
		
		return widgetUpdater;
	}

	/**
	 * Both sizes are always requested, whether or not a widget of that size exists. The service
	 * handles each intent in turn on its worker thread.
	 */
	public static void sendWalkWidgetsUpdateIntents(final Context context, final int stepCount)
	{
		// Send intent to update the large widget.
		final Intent serviceIntentLarge = new Intent(context, WidgetUpdateService.class);
		serviceIntentLarge.putExtra(WidgetUpdateService.INTENT_EXTRA_WIDGET_LAYOUT_RES_ID, R.layout.noom_walk_widget_large);
		serviceIntentLarge.putExtra(WidgetUpdateService.INTENT_EXTRA_WIDGET_STEP_COUNT, stepCount);
		context.startService(serviceIntentLarge);
		
		// Send intent to update the small widget.
		final Intent serviceIntentSmall = new Intent(context, WidgetUpdateService.class);
		serviceIntentSmall.putExtra(WidgetUpdateService.INTENT_EXTRA_WIDGET_LAYOUT_RES_ID, R.layout.noom_walk_widget_small);
		serviceIntentSmall.putExtra(WidgetUpdateService.INTENT_EXTRA_WIDGET_STEP_COUNT, stepCount);
		context.startService(serviceIntentSmall);
	}
}
