/*
 * Inserts a drawer entry that opens TestWebViewFragment, launchable by the BRANDING_LINK tag,
 * directly after the entry tagged RECIPES; if no entry has that tag, the list is left unchanged.
 */
package com.solveren.common.android.branding;

import android.content.Context;

import com.solveren.wlc.ui.NavDrawer;
import com.solveren.wlc.ui.NavDrawerCustomizer;
import com.solveren.wlc.ui.NavDrawerFragmentItem;
import com.solveren.wlc.ui.NavDrawerItem;
import com.lorbebex.resources.R;

import java.util.List;

public class TestNavDrawerCustomizer extends NavDrawerCustomizer {
    @Override
    public <E extends NavDrawerItem> void adjustDrawerItems(Context context,
            List<E> originalDrawerItems) {
        // Null when no item carries the RECIPES tag.
        Integer index = getMenuItemIndex(NavDrawer.LaunchTag.RECIPES, originalDrawerItems);
        if (index != null) {
            NavDrawerItem fragmentItem = new NavDrawerFragmentItem(context,
                    TestWebViewFragment.class,
                    R.string.drawer_custom_link_title__test,
                    R.drawable.drawer_icon_custom_link__test)
                    .launchableBy(NavDrawer.LaunchTag.BRANDING_LINK);
            // The unchecked cast to E lets the item go into the caller's typed list, which must be
            // mutable; for example, recipes at index 3 puts the link at index 4 and shifts the
            // later items down by one.
            originalDrawerItems.add(index + 1, (E)fragmentItem);
        }
    }
}
