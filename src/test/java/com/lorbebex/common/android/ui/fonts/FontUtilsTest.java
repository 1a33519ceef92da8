/*
 * Checks three things about custom fonts: a view built from XML attributes takes the typeface of
 * the named custom font, attributes without a font give no typeface, and every CustomFont loads
 * from its asset.
 */
package com.lorbebex.common.android.ui.fonts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import com.lorbebex.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontUtilsTest {

    @Test
    public void fontAttributeGivesThatFontsTypeface() {
        Context context = RuntimeEnvironment.getApplication();
        // The attribute value "medium" is expected to select CustomFont.MEDIUM.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.font, "medium").build();

        CustomFontCheckBox checkBox = new CustomFontCheckBox(context, attrs);

        assertNotNull(CustomFont.MEDIUM.getTypeface(context));
        // assertSame, not equals: both calls to getTypeface return one instance, and the check box
        // holds that same object.
        assertSame(CustomFont.MEDIUM.getTypeface(context), checkBox.getTypeface());
    }

    @Test
    public void noFontAttributeGivesNoTypeface() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();

        // With no font attribute the helper returns null, not some default typeface.
        assertNull(FontUtils.getCustomTypefaceFromAttributes(context, attrs));
    }

    @Test
    public void everyCustomFontLoadsFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        for (CustomFont font : CustomFont.values()) {
            // The font's path is the failure message, so a missing asset is named.
            assertNotNull(font.getPath(), font.getTypeface(context));
        }
    }
}
