/*
 * Drives a fullscreen toggle button in an activity. Entering fullscreen hides the action bar
 * through the decorator and the statistics sidebar, switches the button to its minimize image, and
 * notifies registered listeners; leaving reverses each step. The public constructor finds both
 * views, installs itself as the button's click listener, then stores the decorator that
 * setFullscreen relies on.
 */
package com.solveren.android.exerciselogging.uiutils;

import android.app.Activity;
import android.view.View;

import com.solveren.android.common.ViewUtils;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.lorbebex.resources.R;

import java.util.ArrayList;

public class FullscreenButtonController implements View.OnClickListener 
{
	private final View sideBar;
	private final View btnFullscreen;
	private final ArrayList<OnFullscreenModeChangedListener> fullscreenModeChangedListeners = new ArrayList<OnFullscreenModeChangedListener>();

	private boolean isFullscreenEnabled;
    private ActivityDecorator newDecorator;
	
	public interface OnFullscreenModeChangedListener 
	{
		void onFullscreenModeChanged(boolean isFullscreen);
	}
		
	/**
	 * The decorator is assigned after the private constructor runs, and setFullscreen dereferences
	 * it, so it must be non-null before the first click.
	 */
	public FullscreenButtonController(final Activity parentActivity, ActivityDecorator newDecorator)
	{
		this(parentActivity);
        this.newDecorator = newDecorator;
	}
	
	private FullscreenButtonController(final Activity parentActivity) 
	{
		sideBar = parentActivity.findViewById(R.id.statistics_sidebar);
		
		btnFullscreen = parentActivity.findViewById(R.id.btn_fullscreen);
		btnFullscreen.setOnClickListener(this);
		
		isFullscreenEnabled = false;
	}

	public void setButtonVisibility(boolean visible) 
	{
		ViewUtils.setVisibilityIfChanged(btnFullscreen, visible);
	}
	
	public void addFullscreenModeChangedListener(
			OnFullscreenModeChangedListener fullscreenModeChangedListener)
	{
		// A listener added twice is kept once, so it is notified once per change.
		if (!fullscreenModeChangedListeners.contains(fullscreenModeChangedListener))
		{
			fullscreenModeChangedListeners.add(fullscreenModeChangedListener);
		}
	}

	public void removeFullscreenModeChangedListener(OnFullscreenModeChangedListener fullscreenModeChangedListener)
	{
		fullscreenModeChangedListeners.remove(fullscreenModeChangedListener);
	}

	public boolean isFullscreen() 
	{
		return isFullscreenEnabled;
	}

	/**
	 * There is no early return for an unchanged mode, so views are reapplied and listeners
	 * notified even when the value is the same.
	 */
	public void setFullscreen(boolean shouldEnableFullscreen)
	{
        isFullscreenEnabled = shouldEnableFullscreen;

		newDecorator.setActionBarVisibilty(!isFullscreenEnabled);
        ViewUtils.setVisibilityIfChanged(sideBar, !isFullscreenEnabled);
        updateButton();
        // Listeners run after the views are updated and the flag is stored, so they receive the
        // new mode.
        triggerOnFullscreenModeChanged();
	}
	
	private void triggerOnFullscreenModeChanged()
	{
		for (OnFullscreenModeChangedListener listener : fullscreenModeChangedListeners) {
			listener.onFullscreenModeChanged(isFullscreenEnabled);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// The new mode comes from the sidebar, not the stored flag: a visible sidebar means
		// windowed, so the click enters fullscreen, and a hidden one means leave it.
		setFullscreen(sideBar.getVisibility()==View.VISIBLE);
	}
	
	private void updateButton() 
	{
        if (isFullscreenEnabled) {
			btnFullscreen.setBackgroundResource(R.drawable.fullscreen_minimize_button);	
		} else {
			btnFullscreen.setBackgroundResource(R.drawable.fullscreen_maximize_button);
		}
		
	}
}
