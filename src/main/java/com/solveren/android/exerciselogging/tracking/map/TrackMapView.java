/*
 * A MapView that can be forced invisible, forwards size changes to one listener and reports when
 * the zoom controls appear or disappear. While the view is forced invisible, setVisibility only
 * records the requested value, and that value is applied once the force is lifted.
 * displayZoomControls reports the controls as shown on a GONE-to-VISIBLE change, and computeScroll
 * reports them as hidden once they are no longer visible. draw catches any Throwable from the map
 * and logs it.
 */
package com.solveren.android.exerciselogging.tracking.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.ZoomControls;

import com.google.android.maps.MapView;
import com.lorbebex.common.android.utils.DebugUtils;

public class TrackMapView extends MapView {
	private int lastVisibility;
	private boolean isForceInvisible;
	private boolean zoomControlsAreVisible;
	private ZoomControls zoomControls;
	private OnSizeChangedListener onSizeChangedListener;
	private OnZoomControlsVisibilityChangedListener mZoomControlsVisibilityListener;
	
	public TrackMapView(Context context, String apiKey) {
		super(context, apiKey);
		zoomControls = (ZoomControls) getZoomControls();
	}

	@Override
	public void draw(Canvas canvas) {
		// Catching Throwable means a failing frame is logged and skipped instead of ending the
		// app.
		try {
			super.draw(canvas);
		} catch (Throwable t) {
			DebugUtils.debugLog("TrackMapView", "Internal error in MapView: " + Log.getStackTraceString(t));
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Recorded even while forced invisible, so lifting the force restores the latest request.
		lastVisibility = visibility;
		if (!isForceInvisible) {
			super.setVisibility(visibility);
		}
	}
	
	public void setForceInvisible(boolean isForceInvisible) {
		this.isForceInvisible = isForceInvisible;
		if (isForceInvisible) {
			super.setVisibility(View.INVISIBLE);
		} else {
			// If setVisibility was never called, lastVisibility is 0, which is View.VISIBLE.
			super.setVisibility(lastVisibility);
		}
	}
	
	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
		// A listener set after layout gets the current size at once, with old size 0×0.
		if (onSizeChangedListener != null && getWidth() > 0 && getHeight() > 0) {
			onSizeChangedListener.onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void computeScroll() {
		// The flag limits this check to one hidden notice per shown notice.
		if (zoomControlsAreVisible && zoomControls.getVisibility() != View.VISIBLE) {
			zoomControlsAreVisible = false;
			notifyOnZoomControlsVisibilityChange(zoomControlsAreVisible);
		}
		
		super.computeScroll();
	}

	@Override
	public void displayZoomControls(boolean takeFocus) {
		int visibilityBefore = zoomControls.getVisibility();
		super.displayZoomControls(takeFocus);
		int visibilityAfter = zoomControls.getVisibility();
		
		// Only GONE to VISIBLE counts, so a change from INVISIBLE to VISIBLE sends no notice.
		if (visibilityBefore == View.GONE && visibilityAfter == View.VISIBLE) {
			zoomControlsAreVisible = true;
			notifyOnZoomControlsVisibilityChange(zoomControlsAreVisible);
		}
	}

	public void setOnZoomControlsVisibilityChangedListener(OnZoomControlsVisibilityChangedListener listener) {
		mZoomControlsVisibilityListener = listener;
	}

	private void notifyOnZoomControlsVisibilityChange(boolean visible) {
		if (mZoomControlsVisibilityListener != null) {
			mZoomControlsVisibilityListener.onZoomControlsVisibilityChanged(visible);
		}
	}
	
	public interface OnZoomControlsVisibilityChangedListener {
		void onZoomControlsVisibilityChanged(boolean visible);
	}
	
	
}
