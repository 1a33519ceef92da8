package com.solveren.android.exerciselogging.tracking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solveren.android.exerciselogging.uiutils.ShadowedLayout;
import com.lorbebex.resources.R;

/**
 * A layout with a label and an onClick Listener that notifies an OnStopListener.
 */
public class StopButton extends ShadowedLayout implements View.OnClickListener {

	/**
	 * An interface notifying the implementer of onStopButton events.
	 */
	public interface OnStopListener {
		public void onStopButton();
	}
	
	private TextView label;
	private OnStopListener listener;
	
	public StopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflating into this view attaches the layout as children, so the lookups below can find
		// them.
		FrameLayout.inflate(context, R.layout.stop_button, this);
		
		label = (TextView) findViewById(R.id.stop_button_text);
		
		View clickTarget = findViewById(R.id.stop_button_layout);
		// Clicks come from the inner layout rather than from this view itself, so only that area
		// triggers a stop.
		clickTarget.setOnClickListener(this);
	}

	/**
	 * Sets the label to the passed string resource.
	 * 
	 * @see TextView#setText(int) 
	 */
	public void setLabel(int resID) {
		label.setText(resID);
	}

	/**
	 * Registers an OnStopListener that receives notifications when this layout
	 * has been clicked.
	 */
	public void setOnStopListener(OnStopListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, or after setting null, clicks do nothing.
		if (listener != null) {
			listener.onStopButton();
		}
	}

}
