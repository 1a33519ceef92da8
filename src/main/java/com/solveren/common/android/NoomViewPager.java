/*
 * ViewPager whose swipe paging is off by default and is switched by setPagingEnabled; while paging
 * is off, canScrollHorizontally reports false. Children that implement NestedScrollable are
 * reported as scrollable, so ViewPager leaves drags that start over them to the child. Both
 * constructors run init(), which forces software rendering and, on Lollipop or newer, turns off
 * always-drawn-with-cache.
 */
package com.solveren.common.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lorbebex.common.android.utils.AndroidVersionUtils;

public class NoomViewPager extends ViewPager{
    /**
     * Starts false, so a new pager reports no horizontal scrolling until setPagingEnabled(true) is
     * called.
     */
    private boolean isPagingEnabled = false;


    public NoomViewPager(Context context) {
        super(context);
        init();
    }

    public NoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Render in software and disable the drawing cache.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (AndroidVersionUtils.isVersionLollipopOrHigher())
            setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return isPagingEnabled ? super.canScrollHorizontally(direction) : false;
    }

    public void setPagingEnabled(boolean pagingEnabled){
        isPagingEnabled = pagingEnabled;
    }

    /**
     * A view inside the pager that scrolls horizontally itself: the pager leaves its drags to it.
     */
    public interface NestedScrollable {
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true tells ViewPager that the child can scroll by dx, so the pager does not
        // take over the drag.
        return v instanceof NestedScrollable || super.canScroll(v, checkV, dx, x, y);
    }
}
