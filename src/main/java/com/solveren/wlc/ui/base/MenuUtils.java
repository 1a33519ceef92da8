/*
 * Applies the medium custom font to menu titles. Overflow items get a typeface span on their
 * title. Action-bar items have their text views found after layout and restyled directly.
 */
package com.solveren.wlc.ui.base;

import android.content.Context;
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.solveren.android.common.ViewUtils;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.TypefaceSpan;
import com.lorbebex.resources.R;

public class MenuUtils {

	public static void styleOverflowMenuItems(final Context context, final Menu menu) {
		for (int j = 0; j < menu.size(); ++j) {
			final MenuItem menuItem = menu.getItem(j);
			final CharSequence title = menuItem.getTitle();
			// Null or empty titles are left unstyled.
			if (!StringUtils.isEmpty(title)) {
				final Spannable spannable = new SpannableString(title);
				spannable.setSpan(TypefaceSpan.getTypefaceSpan(context, CustomFont.MEDIUM), 0,
						spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				menuItem.setTitle(spannable);
				// The condensed title stays plain text without the span.
				menuItem.setTitleCondensed(title.toString());
			}
		}
	}

	/**
	 * The typeface of action bar menu items cannot be set through the menu. This is a trick to get the text views and set the typeface for them
	 */
	public static void styleActionBarMenuItems(final Window window, final Menu menu) {

		final View actionBarView = window.findViewById(R.id.action_bar);

		// If the window has no action-bar view, nothing is styled.
		if (actionBarView != null) {
			// The item lookup is deferred to a layout-done callback, so it runs once the action
			// bar's child views exist.
			ViewUtils.setOnLayoutDoneListener(actionBarView, new ViewUtils.OnLayoutDoneListener() {
				@Override
				public void onLayoutDone(	final View view) {
					for (int i = 0; i < menu.size(); ++i) {
						final MenuItem item = menu.getItem(i);
						final View menuItemView = actionBarView.findViewById(item.getItemId());

						// Items with no view in the action bar, or whose view is not an
						// ActionMenuItemView, are skipped.
						if (menuItemView != null && ActionMenuItemView.class.isAssignableFrom(menuItemView.getClass())) {
							final ActionMenuItemView actionMenuItemView = (ActionMenuItemView) menuItemView;
							// Clearing the transformation removes any effect such as all-caps, so
							// the title shows as written.
							actionMenuItemView.setTransformationMethod(null);
							actionMenuItemView.setTypeface(CustomFont.MEDIUM.getTypeface(actionMenuItemView.getContext()));
						}
					}
				}
			});
		}
	}
	
}
