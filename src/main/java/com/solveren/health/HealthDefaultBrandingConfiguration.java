/*
 * Health branding defaults. The activation screen's help text opens an info dialog whose two
 * buttons call back into the caller's listener. The support email comes from a string resource,
 * and the app status is the current curriculum name.
 */
package com.solveren.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

public class HealthDefaultBrandingConfiguration extends BrandingConfiguration {

    public HealthDefaultBrandingConfiguration(Context context) {
        super(context);
    }

    @Override
    public void maybeCustomizeActivationCodeScreenHelpView(TextView textView,
                                                           final View.OnClickListener listener) {
        // The dialog is built fresh on each click rather than once up front.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = SimpleDialog.createSimpleDialog(context)
                        .withLayoutAsContent(R.layout.activation_code_info_dialog)
			            .withButtonsEnabled(false)
                        .withCancelable(true);
                // Both buttons share the caller's listener, so that listener must tell them apart
                // by view id, as HealthWelcomeActivity's onClick does.
                dialog.findViewById(R.id.activation_code_info_contact_button).setOnClickListener(listener);
                dialog.findViewById(R.id.activation_code_info_download_button).setOnClickListener(listener);
                // The context must be an Activity or the cast throws. The dialog is skipped once
                // the activity is finishing.
                if (((Activity)context).isFinishing() == false) {
                    dialog.show();
                }
            }
        });
    }

    @Override
    public String getSupportEmail() {
        return context.getString(R.string.support_email_health);
    }

    @Override
    public String getAppStatusString() {
        return CurriculumConfigurationManager.get(context).getCurriculumName();
    }
}
