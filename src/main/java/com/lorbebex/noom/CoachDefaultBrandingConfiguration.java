/*
 * Supplies the free-tier branding: the app status label and the support address are read from
 * string resources through the context that the BrandingConfiguration base holds.
 */
package com.lorbebex.noom;

import android.content.Context;

import com.solveren.common.android.branding.BrandingConfiguration;
import com.lorbebex.resources.R;

public class CoachDefaultBrandingConfiguration extends BrandingConfiguration {

    public CoachDefaultBrandingConfiguration(Context context) {
        super(context);
    }

    @Override
    public String getAppStatusString() {
        return context.getString(R.string.app_status_free);
    }

    @Override
    public String getSupportEmail() {
        return context.getString(R.string.support_email);
    }
}
