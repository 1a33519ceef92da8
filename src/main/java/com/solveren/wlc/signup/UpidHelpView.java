/*
 * Builds the help content from its layout and shows it in a GopherManager overlay. The negative
 * button opens an email to the support address with the picker text, and the positive button
 * dismisses the overlay through the builder that created it.
 */
package com.solveren.wlc.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solveren.wlc.ui.common.GopherManager;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

public class UpidHelpView {

	public static void show(final Context context) {
		final GopherManager manager = GopherManager.getInstance(context);
        final GopherManager.Builder builder = manager.createBuilder();

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because it is handed to the builder as its content.
        View gopherContent = layoutInflater.inflate(R.layout.upid_explanation_screen, null);

        StackedButton stackedButton = (StackedButton) gopherContent.findViewById(R.id.upid_explanation_stacked_button);
        stackedButton.getNegativeButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EmailUtils.composeEmail(context, context.getString(R.string.support_email_program), null, null, context.getString(R.string.groups_feedback_email_picker_text));
            }
        }).and().getPositiveButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The builder is captured as final, so this listener dismisses the same overlay
                // the method built and showed.
                builder.actions.dismiss();
            }
        });

        builder.withContent(gopherContent).show();
    }
}
