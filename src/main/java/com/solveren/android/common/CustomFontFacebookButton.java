/*
 * Facebook login button that applies a typeface named in its XML attributes, keeping the current
 * style when it already has a typeface; otherwise the default stays.
 */
package com.solveren.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;
import com.lorbebex.common.android.ui.fonts.FontUtils;

public class CustomFontFacebookButton extends LoginButton {
	public CustomFontFacebookButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
		if (typeface != null) {
			if (this.getTypeface() == null) {
				this.setTypeface(typeface);
			} else {
				this.setTypeface(typeface, getTypeface().getStyle());
			}
		}
	}
}
