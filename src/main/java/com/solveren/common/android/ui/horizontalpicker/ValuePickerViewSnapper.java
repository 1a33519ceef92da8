/*
 * Scroll listener that snaps a horizontal RecyclerView so the child nearest its centre ends up
 * exactly centred. During dragging or settling, a Handler polls the centre child every 30 ms and
 * reports each new one to the changing listener. On settling or idle, a change from the last
 * stopped position goes to the changed listener. On idle, a child that is off centre triggers a
 * smooth scroll. That scroll causes further state changes, and once the offset reaches zero the
 * polling is stopped.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ValuePickerViewSnapper extends RecyclerView.OnScrollListener {

    private Handler handler;

    /**
     * Last position sent to the changing listener by the poller.
     */
    private int currentPosition = RecyclerView.NO_POSITION;
    private RecyclerView recyclerViewReference;
    /**
     * Last position sent to the changed listener; it stops the same position from being reported
     * twice.
     */
    private int lastStoppedPosition = RecyclerView.NO_POSITION;

    private ValuePickerView.OnPositionChangedListener onPositionChangedListener;
    private ValuePickerView.OnPositionChangingListener onPositionChangingListener;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        recyclerViewReference = recyclerView;
        View view = closestChildToXOffset(recyclerView, recyclerView.getWidth() / 2);
        int newPosition = recyclerView.getChildLayoutPosition(view);

        if (onPositionChangedListener != null) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE ||
                    newState == RecyclerView.SCROLL_STATE_SETTLING) {
                // Settling followed by idle on the same child reports only once.
                if (newPosition != lastStoppedPosition) {
                    onPositionChangedListener.onPositionChanged(newPosition, view);
                }

                lastStoppedPosition = newPosition;
            }
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int offset = view.getLeft() + (view.getWidth() / 2);
            int scrollBy = offset - (recyclerView.getWidth() / 2);

            // Already centred, so the poller is removed and the handler dropped. A later drag then
            // starts a fresh one.
            if (scrollBy == 0) {
                if (handler != null) {
                    handler.removeCallbacks(currentPositionChecker);
                }

                handler = null;

                return;
            }

            // This causes more scroll state changes, which come back here until the child is
            // centred.
            recyclerView.smoothScrollBy(scrollBy, 0);
        }

        // Only one poller runs at a time, because a handler is created only when none exists.
        if (handler == null && (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                newState == RecyclerView.SCROLL_STATE_SETTLING)) {
            handler = new Handler();
            handler.postDelayed(currentPositionChecker, 0);
        }
    }

    private Runnable currentPositionChecker = new Runnable() {
        @Override
        public void run() {
            View view =
                    closestChildToXOffset(recyclerViewReference, recyclerViewReference.getWidth() / 2);
            int newPosition = recyclerViewReference.getChildLayoutPosition(view);

            if (newPosition != currentPosition) {
                currentPosition = newPosition;

                if (onPositionChangingListener != null) {
                    onPositionChangingListener.onPositionChanging(newPosition, view);
                }
            }

            // Reposts itself every 30 ms until onScrollStateChanged removes it on a centred idle.
            handler.postDelayed(this, 30);
        }
    };

    /**
     * Returns the child whose horizontal centre is closest to xOffset, or null if there are no
     * children. With centres at 500 and 600 and an xOffset of 540, the offsets are -40 and 60, so
     * the first child wins. On a tie the earlier child is kept because the comparison is strict.
     */
    public View closestChildToXOffset(RecyclerView recyclerView, int xOffset) {
        View view = null;

        int offsetDifference = Integer.MAX_VALUE;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int childOffsetMid = child.getLeft() + (child.getWidth() / 2);
            int offset = childOffsetMid - xOffset;

            if (Math.abs(offset) < Math.abs(offsetDifference)) {
                view = child;
                offsetDifference = offset;
            }
        }

        return view;
    }

    public void setOnPositionChangingListener(
            ValuePickerView.OnPositionChangingListener onPositionChangingListener) {
        this.onPositionChangingListener = onPositionChangingListener;
    }

    public void setOnPositionChangedListener(
            ValuePickerView.OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }
}
