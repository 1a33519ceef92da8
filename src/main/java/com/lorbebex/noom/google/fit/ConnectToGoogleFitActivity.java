/*
 * Shows a full-screen prompt to connect Google Fit and finishes once the prompt is dismissed. On
 * each onResume the buttons are set up again from GoogleFitManager's current connection state, and
 * the dialog is shown. Every button records the user's interaction through
 * markInteractedAndCloseDialog, whose dismiss triggers onDismiss and therefore finish.
 */
package com.lorbebex.noom.google.fit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.noom.preferences.GoogleFitPreferenceActivity;
import com.lorbebex.resources.R;

public class ConnectToGoogleFitActivity extends Activity implements DialogInterface.OnDismissListener {

    private GoogleFitManager googleFitManager;
    private FullscreenDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleFitManager = GoogleFitManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUi();
    }

    private void updateUi() {
        // The dialog is created once and reused on later resumes; only its buttons are
        // reconfigured.
        if (dialog == null) {
            dialog = FullscreenDialog.createFullscreenDialog(this)
                    .withImage(R.drawable.illustration_connect_googlefit)
                    .withHeadline(R.string.google_fit_connect_headline)
                    .withStyledText(R.string.google_fit_connect_description, CustomFont.BOLD);
            dialog.setOnDismissListener(this);
        }

        // When connected, the dialog has a single acknowledge button; otherwise a yes button opens
        // GoogleFitPreferenceActivity and a no button only closes the dialog.
        if (googleFitManager.isConnected()) {
            dialog.withButtonText(R.string.google_fit_connect_connected)
                    .withButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markInteractedAndCloseDialog();
                        }
                    })
                    .hideNegativeButton();
        } else {
            dialog.withButtonText(R.string.google_fit_connect_yes)
                    .withButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The settings screen is started before the dismiss that finishes this
                            // activity.
                            startActivity(new Intent(ConnectToGoogleFitActivity.this,
                                    GoogleFitPreferenceActivity.class));
                            markInteractedAndCloseDialog();
                        }
                    })
                    .withNegativeButtonText(R.string.google_fit_connect_no)
                    .withNegativeButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markInteractedAndCloseDialog();
                        }
                    });
        }
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Stores the first interaction day (later calls leave it unchanged) and closes the dialog.
     */
    private void markInteractedAndCloseDialog() {
        googleFitManager.maybeMarkUserInteractedWithGoogleFitSetup();
        dialog.dismiss();
    }
}
