package com.solveren.common.android.ui.horizontalpicker;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/*
 * Swipe-able, horizontal scrolling view with a piece of dynamic content floating above it that
 * renders center-aligned to the item currently selected by the list.
 */

public class ValuePickerView extends RecyclerView implements View.OnTouchListener {

    public interface OnPositionChangingListener {
        void onPositionChanging(int newPosition, View newSelectedView);
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(int newPosition, View newSelectedView);
    }

    private OnPositionChangingListener externalOnPositionChangingListener;
    private OnPositionChangedListener externalOnPositionChangedListener;
    private ValuePickerViewSnapper snapper;
    private ValuePickerViewLayoutManager layoutManager;
    private ItemDecoration itemDecorator;

    private float touchPointStartX;
    private float touchPointStartY;

    /**
     * Stays -1 until the first onPositionChanged callback.
     */
    private int currentSelectedPosition = -1;

    // block initial scroll to handle special onLayout cases
    private boolean isInitialLayoutFinished = false;

    /*
     * Called when an item's position is scrolling to the middle of the view, but has not yet
     * reached that point.
     */
    private OnPositionChangingListener positionChangingListener = new OnPositionChangingListener() {
        // Clears the selected state on every attached child so that only the item moving to the
        // center is marked.
        @Override
        public void onPositionChanging(int newPosition, View newSelectedView) {
            for(int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }

            if(newSelectedView != null) {
                newSelectedView.setSelected(true);
            }

            if (externalOnPositionChangingListener != null) {
                externalOnPositionChangingListener.onPositionChanging(newPosition, newSelectedView);
            }
        }
    };

    /*
     * Called when an item's position has reached the center of the view.
     */
    private OnPositionChangedListener positionChangedListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int newPosition, View newSelectedView) {
            currentSelectedPosition = newPosition;

            if (externalOnPositionChangedListener != null) {
                externalOnPositionChangedListener.onPositionChanged(newPosition, newSelectedView);
            }
        }
    };

    public ValuePickerView(Context context) {
        super(context);
        init();
    }

    public ValuePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValuePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The same internal listeners are registered with both the snapper and the layout manager, so
     * either one can report a change. The external listeners are called only through these
     * internal ones.
     */
    public void init() {
        snapper = new ValuePickerViewSnapper();
        snapper.setOnPositionChangedListener(positionChangedListener);
        setOnScrollListener(snapper);
        setOnTouchListener(this);

        // Horizontal, left-to-right layout
        layoutManager = new ValuePickerViewLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        snapper.setOnPositionChangingListener(positionChangingListener);
        layoutManager.setOnPositionChangingListener(positionChangingListener);
        layoutManager.setOnPositionChangedListener(positionChangedListener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // Only number tapes get tick labels; other adapters are drawn by their own views.
        if (adapter instanceof NumberPickerAdapter) {
            if (itemDecorator != null) {
                removeItemDecoration(itemDecorator);
            }
            itemDecorator = new NumberPickerDecorator(getContext(), (NumberPickerAdapter) adapter);
            addItemDecoration(itemDecorator);
        }
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);

        if (adapter instanceof NumberPickerAdapter) {
            // Replaces the earlier decorator so that labels are not drawn twice.
            if (itemDecorator != null) {
                removeItemDecoration(itemDecorator);
            }
            itemDecorator = new NumberPickerDecorator(getContext(), (NumberPickerAdapter) adapter);
            addItemDecoration(itemDecorator);
        }
    }


    /*
     * Allows adding a listener for a callback when the center item has changed.
     */
    public void setOnPositionChangingListener(OnPositionChangingListener listener) {
        // Holds a single listener; a new call replaces the previous one.
        this.externalOnPositionChangingListener = listener;
    }

    /*
     * Allows adding a listener for a callback when an item has passed through the center
     * of the scrolltape.
     */
    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.externalOnPositionChangedListener = listener;
    }

    public int getCurrentSelectedPosition() {
        return currentSelectedPosition;
    }

    /**
     * Every scrollToPosition call animates. Use scrollToPositionForced to jump without the speed
     * logic.
     */
    @Override
    public void scrollToPosition(int position) {
        smoothScrollToPosition(position);
    }

    // Ignore speed of the scroll and just go to position
    public void scrollToPositionForced(int position) {
        layoutManager.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Before the first layout completes, the position is applied without animation.
        if(isInitialLayoutFinished) {
            // If its within 100 items, its a fast scroll
            layoutManager.setSpeed(Math.abs(currentSelectedPosition - position) < 100);

            super.smoothScrollToPosition(position);
        } else {
            super.scrollToPosition(position);
        }
    }

    /**
     * We need to be able to scroll to position zero in this view so there needs to be padding to
     * the left and right of the row so that the first or last item can be scrolled far enough to
     * align to the center.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Half the width on each side lets the first and last items reach the center: a 1080 px
        // wide view gets 540 px of padding per side.
        int width = getWidth() / 2;
        setPadding(width, 0, width, 0);

        layoutManager.onRestoreInstanceState(null);

        super.onLayout(changed, l, t, r, b);

        // From here on, smoothScrollToPosition animates.
        isInitialLayoutFinished = true;
    }

    /**
     * Determines which item in the view a touch was closest to. Animates the closest item to the
     * center of the wheel.
     *
     * @param view  View that detected the touch event
     * @param event Touch action as a MotionEvent
     * @return      true if the touch is handled, false otherwise
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPointStartX = event.getX();
                touchPointStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float touchPointEndX = event.getX();
                float touchPointEndY = event.getY();

                // Moves of under 5 px on both axes count as a tap; larger moves are left to
                // scrolling and snapping.
                if (Math.abs(touchPointStartX - touchPointEndX) < 5 && Math.abs(touchPointStartY - touchPointEndY) < 5) {
                    View visibleChildView = snapper.closestChildToXOffset(this, (int)touchPointEndX);
                    if (visibleChildView != null) {
                        int position = getChildLayoutPosition(visibleChildView);
                        smoothScrollToPosition(position);
                    }
                }
                break;
        }
        // Returning false leaves the event to RecyclerView, so drags still scroll.
        return false;
    }
}
