/*
 * Static, stateless helpers for views: visibility, text and spans, layout params, measuring
 * offscreen and detaching from parents. The visibility helpers use only VISIBLE and GONE and
 * report whether they changed anything. The text setters taking resource ids parse the string as
 * HTML and skip id 0.
 */
package com.solveren.android.common;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.common.android.utils.AndroidVersionUtils;

import java.util.ArrayList;

public class ViewUtils {
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) // enableTransitionType needs Jelly Bean; the call is guarded by a version check
	public static void addTransitionIfJellyBeanOrAbove(ViewGroup fragmentContainer, int transitionDuration) {
		if (AndroidVersionUtils.isVersionJellyBeanOrHigher()) {
			// The transition is created and then read back to configure it; CHANGING is off by
			// default in LayoutTransition, so enabling it also animates size changes of the
			// container.
			fragmentContainer.setLayoutTransition(new LayoutTransition());
			LayoutTransition layoutTransition = fragmentContainer.getLayoutTransition();
			layoutTransition.setDuration(transitionDuration);
			layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
		}
	}
	
	/**
	 * @return a boolean - true if there was visibility change
	 */
	public static boolean setVisibilityIfChanged(View view, boolean visible) {
		boolean change = false;
		// INVISIBLE is neither VISIBLE nor GONE, so either request changes it and returns true.
		if (visible && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			change = true;
		} else if (!visible && view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
			change = true;
		}
		return change;
	}
	
	/**
	 * @return a boolean - true if there was visibility change
	 */
	public static boolean toggleVisibility(View view) {
		boolean change = false;
		// An INVISIBLE view is left unchanged and the method returns false.
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			change = true;
		} else if (view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			change = true;
		}
		return change;
	}

	public static void hideAllChildViews(ViewGroup group){
		for (int i = 0 ; i < group.getChildCount() ; i++){
			setVisibilityIfChanged(group.getChildAt(i), false);
		}
	}
	
	public static void setDefaultBackground(View view, AttributeSet attrs, int resId) {
		// Applies resId only when the XML left android:background unset, so a layout's own
		// background wins.
		if(!hasAndroidXmlParameter(attrs, "background")) {
			view.setBackgroundResource(resId);
		}
	}
	
	
	private static boolean hasAndroidXmlParameter(AttributeSet attrs, String propertyName){
		if (attrs != null){
			// Present means the attribute is set to any value, including a resource reference.
			return attrs.getAttributeValue("http://schemas.android.com/apk/res/android", propertyName) != null;
		}
		return false;
	}

	/**
	 * @return a boolean - true if text was changed
	 */
	public static boolean setTextIfChanged(TextView textView, String newText) {
		boolean textChanged = false;
		// The current CharSequence is compared with the new String using equals; a null newText
		// never matches and is passed to setText.
		if (!textView.getText().equals(newText)) {
			textView.setText(newText);
			textChanged = true;
		}
		return textChanged;
	}
	
	public static SpannableString makeSuperscript(String ordinalString, int startIndex, int endIndex, int sizeProportion) {
		final Spanned htmlText = Html.fromHtml(ordinalString);
		final SpannableString result = new SpannableString(htmlText);
		// The third argument is an absolute text size in pixels, and startIndex to endIndex count
		// characters of the rendered text after HTML tags are removed.
		final TextAppearanceSpan textSpan = new TextAppearanceSpan(null, Typeface.NORMAL, sizeProportion, null, null);
		result.setSpan(textSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

	public static float getPixelWidth(String timeString) {
		// Fixed widths by length: 1 character gives 11, 2 give 15, and any other length, including
		// 0, gives 20.
		return (timeString.length() == 1 ? 11 : (timeString.length() == 2 ? 15 : 20));
	}

	public static void disconnectViewFromParent(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if( parent != null ) {
			parent.removeView(view);
		}
	}

	public static void setText(Activity activity, int rid, int string) {
		TextView textView = (TextView) activity.findViewById(rid);
		setTextViewText(activity, textView, string);
	}

	public static void setTextViewText(Activity activity, int id, int text) {
		TextView textView = (TextView) activity.findViewById(id);
		setTextViewText(activity, textView, text);
	}

	public static void setImageViewImage(View parent, int id, int imageId){
		ImageView imageView = (ImageView) parent.findViewById(id);
		imageView.setImageResource(imageId);
	}
	
	public static void setTextViewText(Context c, View parent, int id, int text)
	{
		TextView textView = (TextView) parent.findViewById(id);
		setTextViewText(c, textView, text);
	}

	public static void setTextViewText(Context c, TextView textView, int text) {
		// Resource id 0 leaves the current text; otherwise the string is parsed as HTML and set as
		// spannable.
		if (text != 0) {
			String html = c.getString(text);
			Spanned spanned = Html.fromHtml(html);
			textView.setText(spanned, TextView.BufferType.SPANNABLE);
		}
	}
	
	public static SpannableString underlineText(String text) {
		SpannableString spannableText = new SpannableString(text);
		spannableText.setSpan(new UnderlineSpan(), 0, spannableText.length(), 0);
		return spannableText;
	}

	public static void setTextOrHide(TextView textView, String text) {
		// Null or empty text hides the view with GONE and leaves its old text in place.
		if (!TextUtils.isEmpty(text)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	// Inflates a layout, then measures and lays it out at exactly the given size
	public static View inflateLayoutAtFixedSize(Context context, int layoutResource, int width, int height){
        // Inflated with a null root, so the root element's layout attributes are dropped; the
        // params set next and the EXACTLY specs fix the size by hand without attaching the view.
        View v = View.inflate(context, layoutResource, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        int measureSpecW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measureSpecH = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(measureSpecW, measureSpecH);
        v.layout(0, 0, width, height);
        return v;
    }

	public static ArrayList<View> getAllChildren(ViewGroup v) {
		// Returns a new list, so later changes to the group's children don't affect it.
		ArrayList<View> resultChildren = new ArrayList<View>(v.getChildCount());

		for (int childIndex = 0; childIndex < v.getChildCount(); childIndex++) {
			resultChildren.add(v.getChildAt(childIndex));
		}
		return resultChildren;
	}

	public static void setOnLayoutDoneListener(final View view, final OnLayoutDoneListener listener) {
		ViewTreeObserver.OnPreDrawListener predraw = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs once on the first pre-draw after registering and then unregisters itself;
				// returning true lets that draw go ahead.
				listener.onLayoutDone(view);
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		};
		view.getViewTreeObserver().addOnPreDrawListener(predraw);
	}

	public interface OnLayoutDoneListener {
		void onLayoutDone(View view);
	}

	public static void detachFromParent(View view){
		ViewParent parent = view.getParent();
		if (parent != null){
			((ViewGroup)parent).removeView(view);
		}
	}

	public static int getStatusBarHeight(Window window) {
		Rect rectgle= new Rect();
		// Uses the top of this window's visible display frame, unlike the Context overload that
		// reads the platform dimen.
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.top;
	}
	
	public static int getStatusBarHeight(Context context) { 
		int result = 0;
		// Looks up the platform status_bar_height dimen by name and returns 0 if it is missing;
		// the cast truncates, so 24.75 px gives 24.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = (int) context.getResources().getDimension(resourceId);
		}
		return result;
	} 

	public static void setWeightForView(View view, float weight) {
		// The view's params must be LinearLayout.LayoutParams or this cast throws; setting them
		// back makes the new weight take effect.
		LinearLayout.LayoutParams layoutParamsExample = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParamsExample.weight = weight;
		view.setLayoutParams(layoutParamsExample);
	}

	public static void setTopMarginForView(View view, int topMarginInPixels) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Replaces only the top margin, in pixels, keeping the other three.
		lp.setMargins(lp.leftMargin, topMarginInPixels, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}

}
