/*
 * Fullscreen dialog that hosts a graph view from its layout and sets up the graph's axes. Showing
 * it switches the window to fullscreen. The close button and a cancel both go through closeDialog,
 * which leaves fullscreen, dismisses the dialog and then tells the listener.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.lorbebex.common.android.uiutils.WindowUtils;
import com.lorbebex.resources.R;

public class GraphFullscreenDialog extends Dialog
    implements DialogInterface.OnCancelListener, View.OnClickListener {

    public interface OnGraphDialogClosedListener
    {
        public void onGraphDialogClosed();
    }
    
	private GraphView graphView;
	private View graphCloseButton;
	private final OnGraphDialogClosedListener listener;
	
	public GraphFullscreenDialog(Context context, GraphData.XType xType, GraphData.YType yType, boolean yAxisShouldStartAtZero, GraphData.YType secondaryXAxisYType,
	        OnGraphDialogClosedListener listener)
	{
		super(context, R.style.Theme_Noom_WeightlossCoach_Card);

		// Copies the caller's theme onto the dialog's own context theme.
		getContext().getTheme().setTo(context.getTheme());
		
		// This must come before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.listener = listener;

		setContentView(R.layout.graph_view_layout);
		graphView = (GraphView)findViewById(R.id.graph_view);
		graphView.initializeXYAxes(xType, yType, yAxisShouldStartAtZero, secondaryXAxisYType);
		graphCloseButton = findViewById(R.id.close_wnd_btn);
		
		// Back presses reach closeDialog through the cancel listener.
		graphCloseButton.setOnClickListener(this);
		this.setOnCancelListener(this);
	}

	public GraphView getGraphView()
	{
		return graphView;
	}

	@Override
	public void onClick(View v)
	{
		closeDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		closeDialog();
	}
	
	@Override
	public void show()
	{
	    WindowUtils.changeFullScreenMode(getWindow(), true);
	    super.show();
	}

	/**
	 * Only this path notifies the listener; a dismiss from elsewhere skips it.
	 */
	private void closeDialog() {
	    WindowUtils.changeFullScreenMode(getWindow(), false);
		dismiss();
		
		if (listener != null)
		{
			listener.onGraphDialogClosed();
		}
	}
}
