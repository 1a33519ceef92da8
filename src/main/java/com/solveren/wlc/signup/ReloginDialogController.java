/*
 * Holds one full-screen dialog asking the user to sign in again, built once in the constructor,
 * and shows or hides it on request; both calls return this controller so they can be chained.
 */
package com.solveren.wlc.signup;

import android.view.View;

import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.resources.R;

public class ReloginDialogController {

	private FullscreenDialog reloginDialog;
	private FragmentContext context;

	public ReloginDialogController(FragmentContext context, View.OnClickListener positiveButtonListener) {
		this.context = context;

		reloginDialog = FullscreenDialog.createFullscreenDialog(context).withImage(R.drawable.illustration_sign_in_again)
				.withHeadline(R.string.relogin_headline).withText(R.string.relogin_text).withButtonText(R.string.relogin_button);

		// A null listener leaves the button without a click listener set here.
		if (positiveButtonListener != null) {
			reloginDialog.withButtonOnClickListener(positiveButtonListener);
		}
	}

	public ReloginDialogController show() {
		// Does nothing once the hosting context is destroyed or while the dialog is already up, so
		// repeated calls show it only once.
		if (!context.isDestroyed() && !reloginDialog.isShowing()) {
			reloginDialog.show();
		}
		return this;
	}

	public ReloginDialogController hide() {
		if (!context.isDestroyed() && reloginDialog.isShowing()) {
			reloginDialog.dismiss();
		}
		return this;
	}

}
