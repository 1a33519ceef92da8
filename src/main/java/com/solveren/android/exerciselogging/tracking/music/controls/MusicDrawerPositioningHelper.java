/*
 * Sets the music drawer's right and bottom margins from three dimension resources read once in the
 * constructor. adjustDrawerPosition asks the shared notifier two things: whether the drawer
 * belongs at the right edge, and whether tracking is autopaused. It then writes the matching
 * margins into the drawer's layout params and requests a new layout.
 */
package com.solveren.android.exerciselogging.tracking.music.controls;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.SlidingDrawer;

import com.lorbebex.resources.R;

/**
 * Changes the position of the sliding music drawer depending on the state of the tracking screen.
 */
public class MusicDrawerPositioningHelper {
    
    private int marginRightNonFullscreen;
    private int marginBottomAutoPaused;
    private int marginBottomDefault;
    
    private SlidingDrawer drawer;
    private TrackingScreenUiChangedNotifier trackingScreenUiChangedNotifier;

    public MusicDrawerPositioningHelper(
            Activity parentActivity, 
            SlidingDrawer drawer, 
            TrackingScreenUiChangedNotifier trackingScreenUiChangedNotifier) {
        
        this.drawer = drawer;
        this.trackingScreenUiChangedNotifier = trackingScreenUiChangedNotifier;
        
        // getDimensionPixelSize converts the dimensions to whole pixels. They are read only here,
        // so later resource changes are not picked up by this instance.
        Resources resources = parentActivity.getResources();
        marginRightNonFullscreen = resources.getDimensionPixelSize(R.dimen.music_controls_margin_right_non_fullscreen);
        marginBottomAutoPaused = resources.getDimensionPixelSize(R.dimen.music_controls_margin_bottom_autopaused);
        marginBottomDefault = resources.getDimensionPixelSize(R.dimen.music_controls_margin_bottom_default);
    }
    
    public void adjustDrawerPosition() {
        // The cast requires the drawer's layout params to be FrameLayout params, which means its
        // parent must be a FrameLayout; otherwise a ClassCastException is thrown.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawer.getLayoutParams();
        
        // Are we in the details stats view or in fullscreen?
        if (trackingScreenUiChangedNotifier.shouldPlaceTheDrawerOnRightEdgeOfScreen()) {
            lp.rightMargin = 0;
        } else {
            lp.rightMargin = marginRightNonFullscreen;
        }
        
        // Are we autopaused?
        if (trackingScreenUiChangedNotifier.isAutopaused()) {
            lp.bottomMargin = marginBottomAutoPaused;
        } else {
            lp.bottomMargin = marginBottomDefault;
        }
        
        // The params are changed in place, which does not by itself trigger a layout pass, so
        // requestLayout is needed for the new margins to take effect.
        drawer.requestLayout();
    }
}
