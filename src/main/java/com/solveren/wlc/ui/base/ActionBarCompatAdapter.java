/*
 * Forwards each action-bar call to one wrapped activity: the platform action bar when the native
 * delegate is set, the support-library one otherwise. The two static factories are the only way to
 * build it, and each fills one delegate and leaves the other null. Every forwarding method fetches
 * the action bar anew and uses it with no null check, so on a screen without an action bar they
 * fail. isUsable is the check to make first.
 */
package com.solveren.wlc.ui.base;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Gives access to the action bar of either a native {@linkplain Activity} (via
 * {@linkplain Activity#getActionBar()}) or an {@linkplain ActionBarActivity} (via
 * {@linkplain ActionBarActivity#getSupportActionBar()}).
 * <p/>
 * The caller can use the same API without worrying whether the action bar is native or
 * support-library.
 */
public class ActionBarCompatAdapter {

    /**
     * At most one of these two is set, and whether nativeDelegate is non-null decides the branch
     * in every method below.
     */
    private Activity nativeDelegate;
    private ActionBarActivity compatDelegate;

    /**
     * Private, so callers must choose a kind through createNativeAdapter or createCompatAdapter.
     */
    private ActionBarCompatAdapter(Activity nativeDelegate, ActionBarActivity compatDelegate) {
        this.nativeDelegate = nativeDelegate;
        this.compatDelegate = compatDelegate;
    }

    public static ActionBarCompatAdapter createNativeAdapter(Activity activity) {
        return new ActionBarCompatAdapter(activity, null);
    }

    public static ActionBarCompatAdapter createCompatAdapter(ActionBarActivity activity) {
        return new ActionBarCompatAdapter(null, activity);
    }

    /*
     * API Methods
     */

    public View getCustomView() {
        // The action bar is fetched on each call rather than cached, so a support action bar
        // installed later through setSupportActionBar is picked up.
        return nativeDelegate != null ? nativeDelegate.getActionBar().getCustomView() : compatDelegate.getSupportActionBar().getCustomView();
    }

    public CharSequence getTitle() {
        return nativeDelegate != null ? nativeDelegate.getActionBar().getTitle() : compatDelegate.getSupportActionBar().getTitle();
    }

    public void show() {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().show();
        } else {
            compatDelegate.getSupportActionBar().show();
        }
    }

    public void hide() {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().hide();
        } else {
            compatDelegate.getSupportActionBar().hide();
        }
    }

    /**
     * Only the layout resource id is passed here; the view is displayed only once
     * setDisplayShowCustomEnabled(true) is also set.
     */
    public void setCustomView(int resId) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setCustomView(resId);
        } else {
            compatDelegate.getSupportActionBar().setCustomView(resId);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setDisplayHomeAsUpEnabled(enabled);
        } else {
            compatDelegate.getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setDisplayShowHomeEnabled(showHome);
        } else {
            compatDelegate.getSupportActionBar().setDisplayShowHomeEnabled(showHome);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setHomeButtonEnabled(enabled);
        } else {
            compatDelegate.getSupportActionBar().setHomeButtonEnabled(enabled);
        }
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setDisplayShowCustomEnabled(showCustom);
        } else {
            compatDelegate.getSupportActionBar().setDisplayShowCustomEnabled(showCustom);
        }
    }

    public void setTitle(CharSequence title) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setTitle(title);
        } else {
            compatDelegate.getSupportActionBar().setTitle(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setSubtitle(subtitle);
        } else {
            compatDelegate.getSupportActionBar().setSubtitle(subtitle);
        }
    }

    public void setLogo(int resId) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setLogo(resId);
        } else {
            compatDelegate.getSupportActionBar().setLogo(resId);
        }
    }

    public void setIcon(int resId) {
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setIcon(resId);
        } else {
            compatDelegate.getSupportActionBar().setIcon(resId);
        }
    }

    /**
     * The elevation in pixels is passed through unchanged; 0 removes the shadow, which is how the
     * decorator flattens the bar.
     */
    public void setElevation(float elevation){
        if (nativeDelegate != null) {
            nativeDelegate.getActionBar().setElevation(elevation);
        } else {
            compatDelegate.getSupportActionBar().setElevation(elevation);
        }
    }

    // guards against the action bar not being present and NPEing
    public boolean isUsable() {
        // Each side counts only if its delegate is set and its activity returns an action bar. For
        // example, a compat adapter whose activity has no support action bar gives false and
        // false, so the result is false.
        boolean isNativePresent = (nativeDelegate != null && nativeDelegate.getActionBar() != null);
        boolean isCompatPresent = (compatDelegate != null && compatDelegate.getSupportActionBar() != null);
        return isNativePresent || isCompatPresent;
    }

}
