/*
 * Abstract source of resource ids for a paged purchase screen; subclasses give per-page image and
 * text lists plus headline, color and indicator ids.
 */
package com.solveren.wlc.upsell;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.util.List;

public abstract class PurchaseScreenPages {

    abstract public List<Integer> getPageImages();
    abstract public List<Integer> getPageTexts();

    @StringRes
    abstract public int getFirstPageHeadline();
    @ColorRes
    abstract public int getHeadlineFontColor();
    @DrawableRes
    abstract public int getSelectedDotDrawable();
    @ColorRes
    abstract public int getBackgroundColor();

    /**
     * The page count comes from the image list alone.
     */
    public int getCount() {
        return getPageImages().size();
    }

}
