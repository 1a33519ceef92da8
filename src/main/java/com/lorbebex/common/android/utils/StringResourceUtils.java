/*
 * Turns a string-array resource into one styled text in which each item ends in a newline and
 * carries its own bullet.
 */
package com.lorbebex.common.android.utils;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;

import java.util.Arrays;
import java.util.List;

public class StringResourceUtils {
	public final static int BULLET_SPACING = 15;
	public static CharSequence getBulletSpan(Resources resources, int arrayId){
		List<CharSequence> stringArray = Arrays.asList(resources.getTextArray(arrayId));
		CharSequence result = "";
		for(CharSequence s:stringArray) {
			s=TextUtils.concat(s, "\n");
			SpannableString spannableString = new SpannableString(s);
			// The span covers the item and its newline, so each line gets one bullet with a gap of
			// BULLET_SPACING pixels.
			spannableString.setSpan(new BulletSpan(BULLET_SPACING), 0, s.length(), 0);
			result = TextUtils.concat(result, spannableString);
		}
		return result;
	}
}
