/*
 * Shows a full-screen dialog that asks the user to connect to Samsung Health and grant weight
 * permissions, and finishes the activity once that dialog is dismissed. onCreate asks
 * SamsungHealthConnectionManager for a manager, and its ready callback stores it and builds the
 * dialog. The dialog's buttons call requestPermissions with a PermissionsUpdatedListener. That
 * listener shows a warning dialog when exactly one of the two weight permissions was granted;
 * otherwise it dismisses the main dialog, which ends the activity. The destroyed flag and
 * onDestroy release the manager so that a late ready callback does not act on a destroyed
 * activity.
 */
package com.lorbebex.noom.shealth;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

public class ConnectToSamsungHealthActivity extends Activity {
    private FullscreenDialog dialog;
    private SamsungHealthConnectionManager connectionManager;
    /**
     * Set in onDestroy; the ready callback checks it because the connection can settle after the
     * activity is gone, and in that case it releases the manager itself instead of storing it.
     */
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInstance returns nothing, and the manager arrives only through onReady. The manager
        // also calls onReady on a failed connection and on a disconnect, so refreshUi can run more
        // than once.
        SamsungHealthConnectionManager.getInstance(this,
                new SamsungHealthConnectionManager.OnConnectionManagerReadyListener() {
                    @Override
                    public void onReady(SamsungHealthConnectionManager connectionManager) {
                        if (destroyed) {
                            connectionManager.releaseResources();
                            return;
                        }
                        ConnectToSamsungHealthActivity.this.connectionManager = connectionManager;
                        refreshUi();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (dialog != null) {
            // The dismiss listener is cleared first so that this dismissal does not call finish()
            // on an activity that is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (connectionManager != null){
            connectionManager.releaseResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshUi() {
        // The dialog is built once and reused, and later calls only reset its text and buttons.
        // Any dismissal reaches the listener below and finishes the activity.
        if (dialog == null) {
            dialog = FullscreenDialog.createFullscreenDialog(this).
                    withImage(R.drawable.illustration_connect_samsung_health);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }

        // The connected variant needs both flags true. When the store is not connected, or the
        // permissions are missing or partial, the asking variant with a No button is shown
        // instead.
        if (connectionManager.isConnected() && connectionManager.areAllPermissionsGranted()) {
            dialog.withHeadline(R.string.shealth_connect_dialog_title_connected)
                    .withText(R.string.shealth_connect_dialog_summary_connected)
                    .withButtonText(R.string.shealth_connect_dialog_connected)
                    .withButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Even when already connected, the button reopens the permission
                            // request so the user can change their choices.
                            connectionManager.requestPermissions(new PermissionsUpdatedListener());
                        }
                    })
                    .hideNegativeButton();
        }
        else {
            dialog.withHeadline(R.string.shealth_connect_dialog_title)
                    .withText(R.string.shealth_connect_dialog_summary)
                    .withButtonText(R.string.shealth_connect_dialog_yes)
                    .withButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connectionManager.requestPermissions(new PermissionsUpdatedListener());
                        }
                    })
                    .withNegativeButtonText(R.string.shealth_connect_dialog_no)
                    .withNegativeButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing fires the dismiss listener, which finishes the activity.
                            dialog.dismiss();
                        }
                    });
        }

        dialog.show();
    }

    /**
     * Used when the permission result granted exactly one of weight read and write. OK asks for
     * the permissions again; any other button dismisses the main dialog and so finishes the
     * activity.
     */
    protected void showPermissionWarningDialog() {
        SimpleDialog dialog = SimpleDialog.createSimpleDialog(this)
                .withTitle(R.string.shealth_connect_permission_error_title)
                .withText(R.string.shealth_connect_permission_error_summary)
                .withPositiveButton(R.string.shealth_connect_permission_error_ok)
                .withNegativeButton(R.string.shealth_connect_permission_error_cancel)
                .withOnClickListener(new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface self, int which) {
                        self.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            connectionManager.requestPermissions(new PermissionsUpdatedListener());
                        }
                        else {
                            ConnectToSamsungHealthActivity.this.dialog.dismiss();
                        }
                    }
                });
        dialog.show();
    }

    private class PermissionsUpdatedListener implements SamsungHealthConnectionManager.OnPermissionsUpdatedListener {
        @Override
        public void onPermissionsUpdated(SamsungHealthConnectionManager connectionManager) {
            // Partial means exactly one of read and write; when both or neither were granted, the
            // main dialog is dismissed and the activity finishes.
            if (connectionManager.arePartialWeightPermissionsGranted()) {
                showPermissionWarningDialog();
            }
            else {
                dialog.dismiss();
            }
        }
    }
}
