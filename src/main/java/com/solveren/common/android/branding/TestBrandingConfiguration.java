/*
 * Branding used when the stored configuration name is "TEST". It swaps the status string, support
 * email, drawer title and drawer icon for test resources, supplies a fullscreen introductory popup
 * and adds a custom link to the nav drawer through TestNavDrawerCustomizer. Strings are resolved
 * with the context given at construction.
 */
package com.solveren.common.android.branding;

import android.content.Context;

import com.solveren.wlc.ui.NavDrawerItem;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.resources.R;

import java.util.List;

public class TestBrandingConfiguration extends BrandingConfiguration {
    public TestBrandingConfiguration(Context context) {
        super(context);
    }

    @Override
    public String getAppStatusString() {
        return context.getString(R.string.task_list_title__test);
    }

    @Override
    public int getHomeScreenDrawerTitleResId() {
        return R.string.drawer_coach_title__test;
    }

    @Override
    public int getHomeScreenDrawerIconResId() {
        return R.drawable.drawer_icon_coach__test;
    }

    @Override
    public String getSupportEmail() {
        return context.getString(R.string.support_email__test);
    }

    @Override
    public FullscreenDialog getIntroductoryPopup() {
        // Builds a new dialog on each call from the test image, headline and text resources.
        return FullscreenDialog.createFullscreenDialog(context)
                .withImage(R.drawable.introductory_popup_background__test)
                .withHeadline(R.string.introductory_popup_headline__test)
                .withText(R.string.introductory_popup_text__test);
    }

    @Override
    public <E extends NavDrawerItem> void maybeCustomizeNavDrawer(List<E> menuItems) {
        // Changes the caller's list in place, inserting the test link after the recipes item when
        // one exists.
        new TestNavDrawerCustomizer().adjustDrawerItems(context, menuItems);
    }
}
