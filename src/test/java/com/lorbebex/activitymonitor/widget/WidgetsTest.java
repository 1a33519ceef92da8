package com.lorbebex.activitymonitor.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.StepCountTest;
import com.lorbebex.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The walk widgets show the day's steps on a bar whose end is the goal, or the next thousand above the steps. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void freshWidgets() {
        context = RuntimeEnvironment.getApplication();
        StepCountTest.resetActivityMonitor();
        // The service keeps one updater (and its RemoteViews) per widget size for the whole process.
        ReflectionHelpers.setStaticField(WidgetUpdateService.class, "smallWidgetUpdater", null);
        ReflectionHelpers.setStaticField(WidgetUpdateService.class, "largeWidgetUpdater", null);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    /**
     * The widget as the launcher shows it. The code updates every widget of its provider at once
     * (updateAppWidget by ComponentName), which Robolectric's manager leaves undone; this hands the
     * provider's shared RemoteViews to the widget as Android would.
     */
    private View shown(int id, int layout) {
        RemoteViews views = WidgetUpdateService.getWalkWidgetUpdater(context, layout).getRemoteViews();
        AppWidgetManager.getInstance(context).updateAppWidget(id, views);
        return widgets.getViewFor(id);
    }

    @Test
    public void largeWidgetShowsTheDaysStepsBeyondTheGoal() {
        ActivityMonitorController.getInstance(context).manuallyAddSteps(2600);

        int id = widgets.createWidget(LargeWidgetProvider.class, R.layout.noom_walk_widget_large);

        View view = shown(id, R.layout.noom_walk_widget_large);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.walk_widget_large_progressbar);
        assertEquals(2600, bar.getProgress());
        assertEquals(3000, bar.getMax());
        assertEquals("3000", ((TextView) view.findViewById(R.id.target_step_text)).getText().toString());
    }

    @Test
    public void newStepsRefreshTheSmallWidgetThroughTheUpdateService() {
        int id = widgets.createWidget(SmallWidgetProvider.class, R.layout.noom_walk_widget_small);
        ProgressBar bar = (ProgressBar) shown(id, R.layout.noom_walk_widget_small).findViewById(R.id.walk_widget_small_progressbar);
        assertEquals(0, bar.getProgress());
        assertEquals(2000, bar.getMax());

        ActivityMonitorController controller = ActivityMonitorController.getInstance(context);
        controller.addAccelerometerListener(new StepWidgetUpdater(context));
        controller.manuallyAddSteps(150);

        // One update intent per widget size; the service's worker runs the small one here.
        Intent large = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent small = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(R.layout.noom_walk_widget_large, large.getIntExtra(WidgetUpdateService.INTENT_EXTRA_WIDGET_LAYOUT_RES_ID, 0));
        Robolectric.buildIntentService(WidgetUpdateService.class, small).create().handleIntent();

        bar = (ProgressBar) shown(id, R.layout.noom_walk_widget_small).findViewById(R.id.walk_widget_small_progressbar);
        assertEquals(150, bar.getProgress());
    }
}
