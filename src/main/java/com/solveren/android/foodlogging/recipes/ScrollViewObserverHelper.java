/*
 * Watches a ScrollView and tells a listener when its content reaches the top or leaves it,
 * reporting only changes of that state. Scroll changes arrive from the view tree observer and
 * touches from the view itself. While a finger is down, reaching the top is held back and checked
 * again when the touch ends.
 */
package com.solveren.android.foodlogging.recipes;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class ScrollViewObserverHelper implements View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener {

    public interface OnScrollViewActionListener {
        void scrolledToTop();
        void scrolledAwayFromTop();
    }
    private final OnScrollViewActionListener listener;
    private final ScrollView scrollView;
    /**
     * Starts true, so the first callback is scrolledAwayFromTop once the content moves off the
     * top.
     */
    private boolean isScrolledToTop = true;
    private boolean isTouchUp = true;

    public ScrollViewObserverHelper(ScrollView scrollView, OnScrollViewActionListener listener){
        this.scrollView = scrollView;
        this.listener = listener;
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        this.scrollView.setOnTouchListener(this);
    }

    public void onScrollChanged() {
        // Expects the scroll view to have a child; when that child fits inside the view, nothing
        // is reported.
        View view = scrollView.getChildAt(0);
        boolean doesContentFitScrollView = (scrollView.getHeight() >= view.getHeight());
        if (!doesContentFitScrollView) {
            int scrollY = scrollView.getScrollY();
            boolean atTop = (scrollY == 0);

            // While the user is still touching the scroll view, reaching the top is only
            // reported once the touch is released.
            if (atTop && !isTouchUp) {
            } else if (atTop != isScrolledToTop) {
                isScrolledToTop = atTop;
                if (isScrolledToTop) {
                    listener.scrolledToTop();
                } else {
                    listener.scrolledAwayFromTop();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouchUp = false;
        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouchUp = true;
            // Checks again on release, so a top reached during the drag is reported now; e.g.
            // scrollY 0 with isScrolledToTop false calls scrolledToTop here.
            onScrollChanged();
        }
        return false;
    }
}
