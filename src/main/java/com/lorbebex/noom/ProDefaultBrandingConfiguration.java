/*
 * Pro branding keeps the coach branding defaults and swaps in Pro string resources for the app
 * status text and support email address.
 */
package com.lorbebex.noom;

import android.content.Context;

import com.lorbebex.resources.R;

public class ProDefaultBrandingConfiguration extends CoachDefaultBrandingConfiguration {

	public ProDefaultBrandingConfiguration(Context context) {
		super(context);
	}

	@Override
	public String getAppStatusString() {
		return context.getString(R.string.app_status_pro);
	}

	@Override
	public String getSupportEmail() {
		return context.getString(R.string.support_email_pro);
	}

}
