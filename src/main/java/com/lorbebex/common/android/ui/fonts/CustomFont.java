/*
 * Maps each font weight to an asset file under fonts/ and to the integer index that layout
 * attributes use to pick it. The Typeface is loaded on first use and kept on the constant for
 * reuse. Name lookups go to an index and then to a constant, and an unknown name or index ends in
 * null.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

public enum CustomFont {

    LIGHT("Roboto-Light.ttf", 1),
    REGULAR("Roboto-Regular.ttf", 2),
    REGULAR_ITALIC("Roboto-Italic.ttf", 3),
    MEDIUM("Roboto-Medium.ttf", 4),
    BOLD("Roboto-Bold.ttf", 5),
    BLACK("Roboto-Black.ttf", 6);
    
    final String filename;
    final int index;
    final String path;
    /**
     * Together with cachedTypeface, filled by the first getTypeface call so the asset file is read
     * once and then reused.
     */
    private boolean isCached;
    private Typeface cachedTypeface;

    CustomFont(String filename, int index) {
        isCached = false;
        this.filename = filename;
        this.index = index;
        path = ("fonts/" + filename);
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public Typeface getTypeface(Context context) {
        if (!isCached) {
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), path);
            isCached = true;
        }

        return cachedTypeface;
    }

    /**
     * Linear scan over the constants; 0 or any index outside 1 to 6 returns null.
     */
    public static CustomFont getCustomFontFromIndex(int index) {
        CustomFont[] fonts = CustomFont.values();

        int count = fonts.length;

        for(int i = 0; i < count; ++i) {
            CustomFont font = fonts[i];
            if(font.index == index) {
                return font;
            }
        }

        return null;
    }

    public static CustomFont getCustomFontFromFontName(String fontName) {
        return getCustomFontFromIndex(getIndexFromFontName(fontName));
    }

    /**
     * fontName must be non-null. Matching ignores case through the root locale, so "medium"
     * becomes "MEDIUM" and yields 4; no match yields 0, which no constant uses.
     */
    public static int getIndexFromFontName(String fontName) {
        CustomFont[] fonts = values();
        int count = fonts.length;

        for(int i = 0; i < count; ++i) {
            CustomFont font = fonts[i];
            if(font.name().equals(fontName.toUpperCase(Locale.ROOT))) {
                return font.index;
            }
        }

        return 0;
    }
}
