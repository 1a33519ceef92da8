/*
 * Callback that receives a view's new and old width and height.
 */
package com.solveren.android.exerciselogging.tracking.map;

public interface OnSizeChangedListener {
	void onSizeChanged(int w, int h, int oldw, int oldh);
}
