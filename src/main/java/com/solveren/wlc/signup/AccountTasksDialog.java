/*
 * Shows a full-screen translucent dialog with a waiting illustration and text, and swaps them for
 * a done illustration and text when showSuccessView is called. After that, a tap on the main
 * layout or an optional three-second timer calls the success listener and dismisses the dialog.
 * This class calls the listener itself instead of registering it as the Dialog's dismiss listener.
 */
package com.solveren.wlc.signup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.lorbebex.resources.R;

public class AccountTasksDialog extends Dialog {

	/**
	 * 3 * 1000 = 3000 ms between showing the success view and the automatic dismissal.
	 */
	private static final int DURATION_OF_DONE_SCREEN_SHOWN_IN_MILLISECONDS = 3 * 1000;

	private DialogInterface.OnDismissListener onSuccessListener;
	private View mainView;
	private View waitingIllustrationView;
	private TextView waitingTextView;
	private View doneIllustrationView;
	private TextView doneTextView;
	private Handler handler;

	public AccountTasksDialog(Context context, @StringRes int waitingTextResId, @StringRes int doneTextResId, OnDismissListener onSuccessListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.onSuccessListener = onSuccessListener;

		setContentView(R.layout.account_tasks_dialog_layout);
		mainView = findViewById(R.id.account_tasks_dialog_main_layout);
		waitingIllustrationView = findViewById(R.id.account_tasks_dialog_illustration);
		waitingTextView = (TextView)findViewById(R.id.account_tasks_dialog_text);
		doneIllustrationView = findViewById(R.id.account_tasks_dialog_next_illustration);
		doneTextView = (TextView)findViewById(R.id.account_tasks_dialog_next_text);

		waitingTextView.setText(waitingTextResId);
		doneTextView.setText(doneTextResId);

		// Not cancelable, so the back key cannot close the dialog while work is still running.
		setCancelable(false);
	}

	public void showSuccessView(boolean scheduleDismiss) {
		waitingIllustrationView.setVisibility(View.GONE);
		waitingTextView.setVisibility(View.GONE);

		doneIllustrationView.setVisibility(View.VISIBLE);
		doneTextView.setVisibility(View.VISIBLE);

		mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog();
			}
		});

		if (scheduleDismiss) {
			// new Handler() binds to the calling thread's Looper, so the delayed dismissal runs on
			// that thread.
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
				}
			}, DURATION_OF_DONE_SCREEN_SHOWN_IN_MILLISECONDS);
		}
	}

	private void dismissDialog() {
		// handler is null when no timer was scheduled. Otherwise its pending post is removed, so a
		// tap followed by the timer does not call the listener twice.
		if (handler != null) {
			// Cancel "dismiss after a while" call
			handler.removeCallbacksAndMessages(null);
		}
		triggerSuccessListener();
		dismiss();
	}

	/**
	 * Passes this dialog as the DialogInterface argument. A plain dismiss() called elsewhere does
	 * not reach this listener.
	 */
	public void triggerSuccessListener() {
		if (onSuccessListener != null) {
			onSuccessListener.onDismiss(this);
		}
	}

}
