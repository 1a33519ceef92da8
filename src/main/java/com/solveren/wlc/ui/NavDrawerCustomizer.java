package com.solveren.wlc.ui;

import android.content.Context;

import java.util.List;

/**
 * A common abstract class between branding implementations to handle customizations to the Nav Drawer.
 */
public abstract class NavDrawerCustomizer {

    /**
     * Adjust the given drawer items as the branding configuration wishes.
     */
    public abstract <E extends NavDrawerItem> void adjustDrawerItems(Context context, List<E> drawerItems);

    /**
     * Returns the index in the full list, hidden items included, of the first item with the tag.
     * Returns null if none matches, so check before unboxing.
     */
    public static <E extends NavDrawerItem> Integer getMenuItemIndex(NavDrawer.LaunchTag menuItemTag, List<E> drawerItems) {
        for (int i = 0 ; i < drawerItems.size() ; i++) {
            if (drawerItems.get(i).getLaunchTag() == menuItemTag) {
                return i;
            }
        }
        return null;
    }

}
