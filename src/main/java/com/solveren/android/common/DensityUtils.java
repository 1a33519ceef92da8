/*
 * Caches display density and screen size in static fields filled by initialize; the converters
 * multiply by the cached density. Before initialize all four are -1, so dipXToPx(10) returns -10.
 */
package com.solveren.android.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorbebex.common.android.utils.DebugUtils;

public class DensityUtils
{
	public static float DIPX = -1;
	public static float DIPY = -1;
	public static int SCREEN_HEIGHT = -1;
	public static int SCREEN_WIDTH = -1;
	
	public static void initialize(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		DIPX = metrics.density;
		DIPY = metrics.density;
		// Height takes the longer side and width the shorter, so 1080x1920 gives 1920 and 1080 in
		// either orientation.
		SCREEN_HEIGHT = Math.max(metrics.widthPixels, metrics.heightPixels);
		SCREEN_WIDTH = Math.min(metrics.widthPixels, metrics.heightPixels);
		DebugUtils.debugLog("DensityUtils", "Screen is: " + SCREEN_HEIGHT + "x" + SCREEN_WIDTH + " density: " + DIPX);
	}
	
	public static float dipToPx(float dibs) {
		return DIPX * dibs;
	}
	
	public static int dipXToPx(int dibs)
	{
		// Math.round rounds half up: 3 dip at density 1.5 is 4.5, giving 5.
		return Math.round(dibs * DIPX);
	}
	
	public static int dipYToPx(int dibs)
	{
		return Math.round(dibs * DIPY);
		
	}

	@Deprecated
	public static void setPaintTextSizeInDips(Paint paint, float sizeInDibs) {
		paint.setTextSize(sizeInDibs * DIPY);
	}

	@Deprecated
	public static void setTextViewTextSizeInDips(TextView textView, float sizeInDibs) {
		// Unlike the Paint variant, this hands dips to the framework and does not use the cached
		// density.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDibs);
	}

	@Deprecated
	public static void setPaddingInDips(View view, int left, int top, int right, int bottom)
	{
		view.setPadding(dipXToPx(left), dipYToPx(top), dipXToPx(right), dipYToPx(bottom));
	}
}
