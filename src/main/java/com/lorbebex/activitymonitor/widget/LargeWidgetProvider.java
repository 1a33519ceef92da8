/*
 * Supplies the large walk layout so the shared provider updates that widget.
 */
package com.lorbebex.activitymonitor.widget;

import com.lorbebex.resources.R;

public class LargeWidgetProvider extends AbstractWalkWidgetProvider
{
	@Override
	protected int getLayoutResId()
	{
		return R.layout.noom_walk_widget_large;
	}

}
