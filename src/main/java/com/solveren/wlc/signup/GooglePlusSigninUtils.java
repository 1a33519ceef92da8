/*
 * Static helpers for Google+ sign-in on a sign-in screen. One replaces the contents of the
 * screen's Google+ container with a freshly inflated button. The other reads the signed-in
 * profile. The button runs the caller's listener first and then starts sign-in on the activity's
 * PlusClientFragment, so any state the listener sets is in place before the sign-in callback can
 * arrive.
 */
package com.solveren.wlc.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

public class GooglePlusSigninUtils {
	/**
	 * The text argument is a string resource id. The activity's layout must hold a ViewGroup with
	 * id sign_in_google_plus_button. The inflated button is returned so the caller can enable or
	 * disable it later.
	 */
	public static View setupPlusButtonForSignIn(final BaseFragmentActivity activity, int text, final View.OnClickListener clickListener) {
		final PlusClientFragment plusClient = PlusClientFragment.getPlusClientFragment(activity);
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup gButton = (ViewGroup) activity.findViewById(R.id.sign_in_google_plus_button);
		gButton.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Clearing first makes a repeated call replace the button instead of adding a second one.
		gButton.removeAllViews();
		
		// Inflated without a parent, so the root's layout attributes are dropped and addView
		// applies the container's default layout params.
		final TextView button = (TextView) inflater.inflate(R.layout.google_plus_button, null);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.onClick(v);
				// Runs after the caller's listener, by design of the order above.
				plusClient.signIn(1);
			}
		});
		gButton.addView(button);
		return button;
	}

	/**
	 * Returns null when no profile is available, so callers must check the result.
	 */
	public static Person getPersonFromClient(GoogleApiClient plusClient) {
		final Person currentPerson = Plus.PeopleApi.getCurrentPerson(plusClient);
		if (currentPerson == null) {
			// no profile available: reset the default account
			Plus.AccountApi.clearDefaultAccount(plusClient);
			DebugUtils.debugLogClassAndFunction("currentPerson == null");
		}
		return currentPerson;
	}
}
