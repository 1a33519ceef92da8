/*
 * Inflates a callout with primary and secondary text and places it over a graph marker by setting
 * its FrameLayout margins.
 */
package com.solveren.wlc.ui.measurements;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorbebex.resources.R;

public class MeasurementGraphCalloutView extends FrameLayout {
	public MeasurementGraphCalloutView(Context context) {
		super(context);
		inflate(context, R.layout.measurement_graph_callout, this);
	}

	public void setPrimaryText(String text) {
		TextView primaryTextView = (TextView) findViewById(R.id.graph_callout_primary);
		primaryTextView.setText(text);
	}

	public void setSecondaryText(String text) {
		TextView secondaryTextView = (TextView) findViewById(R.id.graph_callout_secondary);
		secondaryTextView.setText(text);
	}

	public void setOrigin(int x, int y) {
		// The cast applies before the division, so a 21.5-pixel marker width becomes 21 and gives
		// a radius of 10.
		int circleRadius = (int) getResources().getDimension(R.dimen.measurement_graph_marker_width) / 2;
		LayoutParams params = (LayoutParams) getLayoutParams();
		// we want to translate the layout from the upper left to the center, then move back by half width/height of
		// marker
		params.leftMargin = x - params.width / 2 + circleRadius;
		// For x = 100, a width of 80 and a radius of 10, leftMargin is 100 - 40 + 10 = 70. Width
		// and height must be explicit pixel sizes for this to center the callout.
		params.topMargin = y - params.height / 2 + circleRadius;
		setLayoutParams(params);
	}
}
