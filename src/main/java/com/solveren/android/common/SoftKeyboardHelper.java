/*
 * Static helpers that hide or show the soft keyboard through InputMethodManager, hiding by a given
 * view's window token or by the activity decor view's token.
 */
package com.solveren.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardHelper {

	public static void hide(Context context, View view) {
		// HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
		hide(context, view, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hide(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hide(Context context, View view, int flags) {
		InputMethodManager inputMethodManager = getInputManager(context);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), flags);
	}

	public static void showKeyboard(final Context context, final View focusedView) {
		// Posting runs the request later on the view's UI thread instead of at once; SHOW_IMPLICIT
		// marks it as not explicitly asked for by the user.
		focusedView.post(new Runnable() {
			public void run() {
				InputMethodManager imm = getInputManager(context);
				imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	private static InputMethodManager getInputManager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
