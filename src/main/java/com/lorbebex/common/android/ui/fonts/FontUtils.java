/*
 * Turns a layout's font attribute into a CustomFont typeface and applies a typeface to one text
 * view or to every text view in a view tree, keeping each view's existing style. The custom
 * widgets call the attribute lookup in their constructors; the preferences call the tree walk when
 * their rows are bound.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.android.common.R;

import java.util.IdentityHashMap;
import java.util.LinkedList;

public class FontUtils {

    /**
     * Reads the custom font index from attributes and gets the corresponding CustomFont typeface
     *
     * @return custom typeface, null if no matching font index found
     */
    public static Typeface getCustomTypefaceFromAttributes(final Context context, final AttributeSet attrs) {
        // With default style attribute and resource both 0, values come only from the given
        // attributes and the theme.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontView, 0, 0);
        int customFontIndex;
        try {
            customFontIndex = attributes.getInteger(R.styleable.CustomFontView_font, 0);
        } finally {
            // Recycled in finally so the typed array is released even if reading the integer
            // throws.
            attributes.recycle();
        }

        CustomFont customFont = CustomFont.getCustomFontFromIndex(customFontIndex);
        return customFont == null ? null : customFont.getTypeface(context);
    }

    /**
     * Recursively iterates the views setting the custom font.
     *
     * @param view     the view to be iterated
     */
    public static void recursivelySetCustomTypeface(View view, final Typeface typeface) {
        // Breadth-first walk: views are taken from the front of the queue, and each ViewGroup
        // appends its children in order.
        LinkedList<View> views = new LinkedList<View>();
        views.add(view);

        // Identity-keyed so each view object is handled once whatever its equals does; the stored
        // value is only a marker.
        IdentityHashMap<View, Object> visited = new IdentityHashMap<View, Object>();

        while (!views.isEmpty()) {
            view = views.removeFirst();

            if (visited.containsKey(view)) {
                continue;
            }

            // Every TextView subclass matches, including buttons, check boxes and edit texts.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                setCustomTypeface(textView, typeface);
            }

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    views.add(vg.getChildAt(i));
                }
            }

            visited.put(view, FontUtils.class);
        }
    }

    public static void setCustomTypeface(final TextView textView, final Typeface customTypeface) {
        // With no current typeface there is no style to carry over.
        if (textView.getTypeface() == null) {
            textView.setTypeface(customTypeface);
        } else {
            // Preserves styles like bold, italic
            textView.setTypeface(customTypeface, textView.getTypeface().getStyle());
        }
    }
}
