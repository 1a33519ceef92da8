/*
 * Watches the scroll-state changes of a RecyclerView, finds the child whose center is nearest the
 * view's middle, and snaps that child there once scrolling stops. While the list is dragging or
 * settling, a handler polls the center child and reports each change through the changing
 * listener; the settling and idle states report through the changed listener. The poller reads the
 * view reference saved on each state change, so onScrollStateChanged must run before the poller
 * starts.
 */
package com.solveren.wlc.ui.common;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SnappingRecyclerViewSnapper extends RecyclerView.OnScrollListener {

    /*******************************************************************************************************************************\
	|*-------------------------------------------------- Member Variables ---------------------------------------------------------*|
	\*******************************************************************************************************************************/
    private int currentPosition = -1;
    /**
     * Last position sent to the changed listener; it starts at -1, so the first settle or stop at
     * a real position is reported.
     */
    private int lastStoppedPosition = -1;
    /**
     * Set on every state change and read by the poller between changes.
     */
    private RecyclerView recyclerViewReference;
    /**
     * Non-null while the poller is scheduled; a new handler is created only when this is null, so
     * at most one poller runs.
     */
    private Handler handler;

    private SnappingRecyclerView.OnPositionChangingListener onPositionChangingListener;
    private SnappingRecyclerView.OnPositionChangedListener onPositionChangedListener;

    /*******************************************************************************************************************************\
	|*---------------------------------------------------- Base Class Overrides ---------------------------------------------------*|
	\*******************************************************************************************************************************/
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        recyclerViewReference = recyclerView;
        View snapView = closestChildToXOffset(recyclerView, recyclerView.getWidth() / 2);
        int newPosition = recyclerView.getChildLayoutPosition(snapView);

        // Settling counts as a stop here too, so a fling reports its position when it enters
        // settling, and reports again at idle only if the centered item has changed.
        if (onPositionChangedListener != null && (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING)) {
            if (newPosition != lastStoppedPosition) {
                onPositionChangedListener.onPositionChanged(newPosition, snapView);
            }
            lastStoppedPosition = newPosition;
        }

        // Snap to the center once scrolling has stopped
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Offset of the nearest child's center from the middle: with a width of 1000 and a
            // child spanning 420 to 620, the result is 520 - 500 = 20, so the list scrolls 20
            // pixels further.
            int leftAdjust = snapView.getLeft() + snapView.getWidth() / 2;
            leftAdjust -= recyclerView.getWidth() / 2;

            if (leftAdjust == 0) {
                // No adjustment required, remove callbacks
                if (handler != null) {
                    handler.removeCallbacks(currentPositionChecker);
                }
                handler = null;
                return;
            } else {
                // The correcting scroll passes through settling back to idle, where this check
                // runs again until the offset reaches 0.
                recyclerView.smoothScrollBy(leftAdjust, 0);
            }
        }

        // When scrolling or settling we want to report continually on the current position
        if (handler == null && (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)) {
            // Bound to the calling thread's looper; the first check runs as soon as it is
            // dispatched.
            handler = new Handler();
            handler.postDelayed(currentPositionChecker, 0);
        }
    }

    // Check for a center position change every 30 milliseconds
    // ...only call the listener if the position has really changed
    private Runnable currentPositionChecker = new Runnable() {

        @Override
        public void run() {
            View snapView;

            snapView = closestChildToXOffset(recyclerViewReference, recyclerViewReference.getWidth() / 2);

            int newPosition = recyclerViewReference.getChildLayoutPosition(snapView);
            if (newPosition != currentPosition) {
                currentPosition = newPosition;
                if (onPositionChangingListener != null) {
                    onPositionChangingListener.onPositionChanging(newPosition, snapView);
                }
            }
            // Reschedules itself until an IDLE with zero adjustment removes it, or the view is detached.
            if (recyclerViewReference.getWindowToken() == null) {
                handler = null;
                return;
            }
            handler.postDelayed(this, 30);
        }
    };

    /*******************************************************************************************************************************\
	|*----------------------------------------------- Internal Helpers ------------------------------------------------------------*|
	\*******************************************************************************************************************************/

    public View closestChildToXOffset(RecyclerView recyclerView, int xOffset) {
        // Starts at the largest int so the first child always wins; ties keep the earlier child
        // because the comparison is strict, and null is returned when there are no children.
        int closest = Integer.MAX_VALUE;
        View response = null;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View item = recyclerView.getChildAt(i);
            // Center point between child's left and right
            int itemCenterXOffset = item.getLeft() + item.getWidth() / 2;

            // Signed distance of child center to X offset (Note: We are after the absolute, but keep original value)
            int distanceToCenter = itemCenterXOffset - xOffset;

            // Example: an offset of 500 with child centers at 380 and 620 gives distances of -120
            // and 120, and the first child is kept.
            if (Math.abs(distanceToCenter) < Math.abs(closest)) {
                closest = distanceToCenter;
                response = item;
            }
        }

        return response;
    }

    public void setOnPositionChangingListener(SnappingRecyclerView.OnPositionChangingListener listener) {
        this.onPositionChangingListener = listener;
    }

    public void setOnPositionChangedListener(SnappingRecyclerView.OnPositionChangedListener listener) {
        this.onPositionChangedListener = listener;
    }
}
