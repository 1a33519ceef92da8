/*
 * Keeps a horizontal picker list centred on one item. A requested position is stored by
 * scrollToPosition and applied after the next layout pass by scrolling that item's centre to the
 * middle of the list, then reporting it to the changing and changed listeners. Smooth scrolls go
 * through a custom scroller whose speed setSpeed can change and whose stop point puts the target's
 * centre at the middle. State saved by onSaveInstanceState is kept, and while it is held the
 * centring step after layout is skipped.
 */
package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class ValuePickerViewLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds per inch for scrolling
     */
    private float SCROLL_MILLISECONDS_PER_INCH = 100f;

    private ValuePickerView.OnPositionChangedListener onPositionChangedListener;
    private ValuePickerView.OnPositionChangingListener onPositionChangingListener;

    /**
     * Position to centre after the next layout pass, or RecyclerView.NO_POSITION once it has been
     * handled.
     */
    private int targetPosition;

    /**
     * Non-null after onSaveInstanceState, and then onLayoutChildren leaves the position alone.
     * scrollToPosition clears it so an explicit request always wins over a saved state.
     */
    private Parcelable savedParcelable;

    public ValuePickerViewLayoutManager(Context context) {
        super(context);
    }

    public ValuePickerViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void scrollToPosition(int position) {
        targetPosition = position;
        savedParcelable = null;

        super.scrollToPosition(position);
    }

    public void setSpeed(boolean scrollSlow) {
        if (scrollSlow) {
            SCROLL_MILLISECONDS_PER_INCH = 100f;
        } else {
            SCROLL_MILLISECONDS_PER_INCH = 15f;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            int position) {
        int itemCount = getItemCount();

        // Out-of-range targets are clamped to the nearest end, so position 12 in a 10-item list
        // scrolls to 9 and -3 scrolls to 0.
        if (position >= itemCount) {
            position = itemCount - 1;
        } else if (position < 0) {
            position = 0;
        }

        //CUSTOM IMPLEMENTATION TO ALLOW SCROLLING SLOWER
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ValuePickerViewLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 480 dpi the slow setting gives 100/480 ≈ 0.21 ms per
                // pixel and the fast one gives 15/480 ≈ 0.03 ms.
                return SCROLL_MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (!layoutManager.canScrollHorizontally()) {
                    return 0;
                }
                int left = getDecoratedLeft(view);
                int width = getDecoratedMeasuredWidth(view);

                int center = left + width / 2;

                return ValuePickerViewLayoutManager.this.getWidth() / 2 - center;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        /**
         * First lay out the child views
         */

        View view = findViewByPosition(targetPosition);

        // The normal layout pass runs on every layout.
        super.onLayoutChildren(recycler, state);

        // Runs only when a position is pending and no saved state is held, so a restored scroll
        // offset is not overridden.
        if (targetPosition != RecyclerView.NO_POSITION && savedParcelable == null) {
            view = findViewByPosition(targetPosition);

            if (view != null) {
                /**
                 * If the position is already laid out, simulate a scrollHorizontallyBy to fix the pointer
                 */
                int childPosition = getDecoratedLeft(view) + (getDecoratedMeasuredWidth(view) / 2);
                int centerOfParent = getWidth() / 2;
                int scrollBy = childPosition - centerOfParent;

                scrollHorizontallyBy(scrollBy, recycler, state);

                if (onPositionChangingListener != null) {
                    onPositionChangingListener.onPositionChanging(targetPosition, view);
                }

                if (onPositionChangedListener != null) {
                    onPositionChangedListener.onPositionChanged(targetPosition, view);
                }
            }

            // Cleared even when the view was not laid out, so a pending position is tried on one
            // layout pass only.
            targetPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        savedParcelable = super.onSaveInstanceState();
        return savedParcelable;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores only from the parcel this manager produced in onSaveInstanceState. The state
        // argument is not used, so nothing is restored if this instance never saved.
        if (savedParcelable != null) {
            super.onRestoreInstanceState(savedParcelable);
        }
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
