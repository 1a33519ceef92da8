/*
 * Lays items out in a row and makes every programmatic scroll end with the target item's center at
 * the middle of the layout. scrollToPosition records a target; the next onLayoutChildren pass
 * centers it by scrolling the leftover offset and then reports it to both listeners.
 * smoothScrollToPosition runs a scroller whose end offset is measured to the center instead of the
 * nearest edge. Saved instance state is kept on the manager itself, and once some has been
 * captured, later layout passes stop centering targets.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class SnappingRecyclerViewLayoutManager extends LinearLayoutManager {

    /*******************************************************************************************************************************\
	|*------------------------------------------------------- Constants ----------------------------------------------------------*|
	\*******************************************************************************************************************************/
    private static final float SCROLL_MILLISECONDS_PER_INCH = 100;

    /*******************************************************************************************************************************\
	|*-------------------------------------------------- Member Variables ---------------------------------------------------------*|
	\*******************************************************************************************************************************/
    private int targetPosition;

    /**
     * Holds the state captured by onSaveInstanceState; while it is non-null it blocks centering in
     * onLayoutChildren, and it is what onRestoreInstanceState replays.
     */
    private Parcelable savedParcelable;

    private SnappingRecyclerView.OnPositionChangingListener onPositionChangingListener;
    private SnappingRecyclerView.OnPositionChangedListener onPositionChangedListener;

    /*******************************************************************************************************************************\
	    |*--------------------------------------------------- Construction ------------------------------------------------------------*|
	    \*******************************************************************************************************************************/
    public SnappingRecyclerViewLayoutManager(Context context) {
        super(context);
    }

    public SnappingRecyclerViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /*******************************************************************************************************************************\
	    |*-------------------------------------------------- Public Helpers -----------------------------------------------------------*|
	    \*******************************************************************************************************************************/
    @Override
    public void scrollToPosition(int position) {
        // Recorded before the base scroll so the layout pass that the scroll requests can center
        // this item rather than leave it at an edge.
        this.targetPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Positions at or past the item count are ignored, so no scroller starts.
        if (position < getItemCount()) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates to the LinearLayoutManager for the direction toward the target
                    // while that item is not yet attached.
                    return SnappingRecyclerViewLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: at 320 dpi this is 100 / 320 = 0.3125, so a
                    // 1000-pixel scroll takes about 313 ms.
                    return SCROLL_MILLISECONDS_PER_INCH / (float) displayMetrics.densityDpi;
                }

                /**
                 * We want to center the item, so return the distance to the middle of the child
                 */
                @Override
                public int calculateDxToMakeVisible(View view, int snapPreference) {
                    // The snap preference is ignored, and no horizontal move is asked for when the
                    // attached manager cannot scroll horizontally.
                    final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    if (!layoutManager.canScrollHorizontally()) {
                        return 0;
                    }

                    final int left = SnappingRecyclerViewLayoutManager.this.getDecoratedLeft(view);
                    final int width = SnappingRecyclerViewLayoutManager.this.getDecoratedMeasuredWidth(view);
                    final int centerX = left + width / 2;

                    // Signed offset to the layout's middle: with a width of 1000 and a child
                    // spanning 600 to 800, the result is 500 - 700 = -200, which moves the content
                    // 200 pixels left.
                    return SnappingRecyclerViewLayoutManager.this.getWidth() / 2 - centerX;
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // targetPosition starts at 0, so the first layout centres item 0.
        // A full layout runs on every pass, whether or not a target is pending or attached.
        super.onLayoutChildren(recycler, state);

        // Centering only runs for a pending target, and only while no state has been saved.
        if (targetPosition != RecyclerView.NO_POSITION && savedParcelable == null) {
            final View centerView = findViewByPosition(targetPosition);
            if (centerView != null) {

                // Offset from the layout's middle to the child's center: with a width of 1000 and
                // item 0 at left 500 with width 200, the result is 600 - 500 = 100, so the content
                // scrolls 100 pixels.
                int leftAdjust = getDecoratedLeft(centerView) + getDecoratedMeasuredWidth(centerView) / 2;
                leftAdjust -= getWidth() / 2;

                scrollHorizontallyBy(leftAdjust, recycler, state);

                // The view's highlight listener arrives here as the changing listener, so the
                // centered item is selected before the changed callback fires.
                if (onPositionChangingListener != null) {
                    onPositionChangingListener.onPositionChanging(targetPosition, centerView);
                }

                if (onPositionChangedListener != null) {
                    onPositionChangedListener.onPositionChanged(targetPosition, centerView);
                }
            }

            // Cleared even when the target view is not attached, so a target that was not laid out
            // is dropped rather than retried on later passes.
            targetPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Kept so that onRestoreInstanceState can replay it later.
        savedParcelable = super.onSaveInstanceState();
        return savedParcelable;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The argument is not used; only state saved by this same instance is restored, and
        // nothing happens when none was saved.
        if (savedParcelable != null) {
            super.onRestoreInstanceState(savedParcelable);
        }
    }

    /*******************************************************************************************************************************\
	    |*----------------------------------------------- Internal Helpers ------------------------------------------------------------*|
	    \*******************************************************************************************************************************/
    public void setOnPositionChangingListener(SnappingRecyclerView.OnPositionChangingListener listener) {
        this.onPositionChangingListener = listener;
    }

    public void setOnPositionChangedListener(SnappingRecyclerView.OnPositionChangedListener listener) {
        this.onPositionChangedListener = listener;
    }
}
