/*
 * Platinum branding keeps the coach branding defaults and replaces only the app status text and
 * support email with Platinum string resources.
 */
package com.lorbebex.noom;

import android.content.Context;

import com.lorbebex.resources.R;

public class PlatinumDefaultBrandingConfiguration extends CoachDefaultBrandingConfiguration {

	public PlatinumDefaultBrandingConfiguration(Context context) {
		super(context);
	}

	@Override
	public String getAppStatusString() {
		return context.getString(R.string.app_status_platinum);
	}

	@Override
	public String getSupportEmail() {
		return context.getString(R.string.support_email_platinum);
	}

}
