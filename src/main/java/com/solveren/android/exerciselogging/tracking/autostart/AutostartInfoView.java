/*
 * Compound view that inflates the autostart layout into itself and shows the countdown as a bare
 * number.
 */
package com.solveren.android.exerciselogging.tracking.autostart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.resources.R;

public class AutostartInfoView extends LinearLayout
{
	private TextView countdown;
	
	public AutostartInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		inflate(context, R.layout.tracking_autostart_info_view, this);
		// The lookup only works after inflation has added the layout to this view.
		countdown = (TextView)findViewById(R.id.autostart_countdown_textview);
	}

	public void setCountdown(long timeRemaining)
	{
		countdown.setText(Long.toString(timeRemaining));
	}
}
