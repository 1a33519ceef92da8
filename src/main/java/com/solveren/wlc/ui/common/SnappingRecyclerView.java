/*
 * Hosts a horizontal carousel that centers items: the view installs its own layout manager and
 * scroll listener, pads itself by half its width on both sides so the first and last items can
 * reach the middle, and treats a tap as a request to center the tapped child. Position scrolls
 * before the first layout jump straight to the item, and the layout manager then centers it; later
 * ones animate it to the middle. Both helpers report through one internal listener that marks only
 * the centered child as selected before passing the event on to the caller's listener.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SnappingRecyclerView extends RecyclerView implements View.OnTouchListener {

    public interface OnPositionChangingListener {

        public abstract void onPositionChanging(int newPosition, View newPositionView);

    }

    public interface OnPositionChangedListener {

        public abstract void onPositionChanged(int newPosition, View newPositionView);

    }

    /*******************************************************************************************************************************\
	|*-------------------------------------------------- Member Variables ---------------------------------------------------------*|
	\*******************************************************************************************************************************/
    private SnappingRecyclerViewSnapper snapper;

    private SnappingRecyclerViewLayoutManager layoutManager;

    private boolean isInitialLayoutFinished = false;

    private OnPositionChangingListener onPositionChangingListener;

    private float touchPointStartX;
    private float touchPointStartY;
    /**
     * Shared by the snapper and the layout manager: clears selection on every attached child,
     * selects the new center, then forwards to the caller's listener if one is set.
     */
    private OnPositionChangingListener highlightSelectedChild = new OnPositionChangingListener() {

        @Override
        public void onPositionChanging(int newPosition, View newPositionView) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            newPositionView.setSelected(true);
            if (onPositionChangingListener != null) {
                onPositionChangingListener.onPositionChanging(newPosition, newPositionView);
            }
        }
    };

    /*******************************************************************************************************************************\
	|*--------------------------------------------------- Construction ------------------------------------------------------------*|
	\*******************************************************************************************************************************/
    public SnappingRecyclerView(Context context) {
        super(context);
        init();
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        snapper = new SnappingRecyclerViewSnapper();
        setOnScrollListener(snapper);
        setOnTouchListener(this);

        // The centering math here and in the helpers uses x coordinates only, so the orientation
        // is fixed to horizontal and not reversed.
        layoutManager = new SnappingRecyclerViewLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        snapper.setOnPositionChangingListener(highlightSelectedChild);
        layoutManager.setOnPositionChangingListener(highlightSelectedChild);
    }

    /*******************************************************************************************************************************\
	|*-------------------------------------------------- Public Helpers -----------------------------------------------------------*|
	\*******************************************************************************************************************************/
    public void setOnPositionChangingListener(OnPositionChangingListener listener) {
        this.onPositionChangingListener = listener;
    }

    /**
     * The changed listener goes straight to both helpers without the selection wrapper, so it has
     * no effect on which child is selected.
     */
    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        snapper.setOnPositionChangedListener(listener);
        layoutManager.setOnPositionChangedListener(listener);
    }

    /*******************************************************************************************************************************\
	|*----------------------------------------------- Internal Helpers ------------------------------------------------------------*|
	\*******************************************************************************************************************************/
    @Override
    public void scrollToPosition(int position) {
        // Routed through smoothScrollToPosition, so callers get an animated, centered scroll once
        // the view has been laid out.
        smoothScrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Before the first layout the plain scroll is used, which leaves the target in the layout
        // manager so that its next layout pass centers that item without animation.
        if (isInitialLayoutFinished) {
            super.smoothScrollToPosition(position);
        } else {
            super.scrollToPosition(position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Half-width padding on each side lets any item's center line up with the view's center;
        // for a width of 1080 each side gets 540.
        int width = getWidth();
        setPadding(width / 2, 0, width / 2, 0);
        // Runs only before the first layout: the layout manager restores state it saved itself,
        // ignores the null argument, and does nothing if nothing was saved.
        if (!isInitialLayoutFinished) {
            layoutManager.onRestoreInstanceState(null);
        }
        super.onLayout(changed, l, t, r, b);
        isInitialLayoutFinished = true;
    }

    /**
     * Used to allow snapping when the child is clicked
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPointStartX = event.getX();
                touchPointStartY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Check if we were clicking or swiping (close to both sides of point)
                float upX = event.getX();
                float upY = event.getY();
                // Under 5 pixels of travel on both axes counts as a tap, so a finger that moves
                // from x 100 to 103 centers the child nearest x 103; a swipe is left to the normal
                // scroll and the snapper.
                if (Math.abs(touchPointStartX - upX) < 5 && Math.abs(touchPointStartY - upY) < 5) {
                    View snapView = snapper.closestChildToXOffset(this, (int) upX);
                    if (snapView != null) {
                        smoothScrollToPosition(getChildLayoutPosition(snapView));
                    }
                }
                break;
        }
        // Returning false leaves the event to the RecyclerView, so dragging and flinging keep
        // working.
        return false;
    }
}
