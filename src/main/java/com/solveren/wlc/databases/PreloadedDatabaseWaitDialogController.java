/*
 * Turns database loading callbacks into UI: a cancelable progress dialog while loading, the client
 * listener on success, and a failure dialog with configurable text on failure. The controller is
 * the dismiss listener for both dialogs, so a dismissal by the user ends the screen. When loading
 * ends, it first detaches itself from the wait dialog and then closes it, so that programmatic
 * dismissal keeps the screen open.
 */
package com.solveren.wlc.databases;

import android.content.DialogInterface;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

/**
 * A usage of {@link PreloadedDatabaseManager#requestDatabaseWithWaitingDialog}:
 *
 *     databaseManager.requestDatabaseWithWaitingDialog(context, configuration, new OnDatabaseAvailableListener<S>() { ... });
 *
 * And using a configuration, clients can assign text for waiting and failing dialogs
 * and messages. The failure dialog has an OK button, the waiting dialog is cancelable.
 * Dismissing either dialog finishes the activity.
 *
 * The dialog text also has the chance to be different with error-specific text,
 * by implementing the {@link WaitingDialogConfiguration#getFailureDialogTextForFailure(PreloadedDatabaseFailure)}
 * method in the configuration.
 */
public class PreloadedDatabaseWaitDialogController<S extends PreloadedDatabaseDefinition<S>> implements DialogInterface.OnDismissListener, PreloadedDatabaseManager.DatabaseLoadingListener<S> {

    public static interface WaitingDialogConfiguration {

        String getWaitDialogTitle();
        String getWaitDialogText();

        /**
         * May return null; onLoadingFailed then falls back to getFailDialogText.
         */
        String getFailureDialogTextForFailure(PreloadedDatabaseFailure failure);
        String getFailDialogTitle();
        String getFailDialogText();

    }

    public static interface OnDatabaseAvailableListener<T extends PreloadedDatabaseDefinition<T>> {

        public void onDatabaseAvailable(PreloadedDatabase<T> dbWrapper);

    }

    protected FragmentContext context;
    private WaitingDialogConfiguration configuration;
    private SimpleDialog waitDialog;
    private OnDatabaseAvailableListener<S> listener;

    public PreloadedDatabaseWaitDialogController(FragmentContext context, WaitingDialogConfiguration configuration, OnDatabaseAvailableListener<S> listener) {
        this.context = context;
        this.configuration = configuration;
        this.listener = listener;
    }

    @Override
    public void onLoadingStarted() {
        // No dialog is shown on a destroyed screen; waitDialog then stays null and the later
        // dismissal does nothing.
        if (!context.isDestroyed()) {
            waitDialog = ProgressDialog.createProgressDialog(context)
                    .withTitle(configuration.getWaitDialogTitle())
                    .withText(configuration.getWaitDialogText())
                    .withCancelable(true);
            // Cancelling the wait dialog goes through onDismiss and finishes the screen while
            // loading continues.
            waitDialog.setOnDismissListener(this);
            waitDialog.show();
        }
    }

    @Override
    public void onDatabaseAvailable(PreloadedDatabase<S> dbWrapper) {
        // Closed without finishing because success should leave the screen open.
        dismissWaitingWithoutFinishingActivity();

        // There is no destroyed check here: the client listener is called even if the screen is
        // gone.
        listener.onDatabaseAvailable(dbWrapper);
    }

    @Override
    public void onLoadingFailed(PreloadedDatabaseFailure reason) {
        dismissWaitingWithoutFinishingActivity();

        if (!context.isDestroyed()) {
            // Failure-specific text wins; null falls back to the generic text.
            String failDialogText = configuration.getFailureDialogTextForFailure(reason);
            if (failDialogText == null) {
                failDialogText = configuration.getFailDialogText();
            }

            SimpleDialog failDialog = SimpleDialog.createSimpleDialog(context)
                    .withTitle(configuration.getFailDialogTitle())
                    .withText(failDialogText)
                    .withPositiveButton(R.string.simple_dialog_ok);
            // Pressing OK or dismissing the failure dialog otherwise finishes the screen.
            failDialog.setOnDismissListener(this);
            failDialog.show();
        }
    }

    private void dismissWaitingWithoutFinishingActivity() {
        // waitDialog is null when loading never started or the screen was already destroyed.
        if (waitDialog!= null && (waitDialog.isShowing())) {
            try {
                // Detached first so this dismissal does not reach onDismiss and finish the screen.
                waitDialog.setOnDismissListener(null);
                waitDialog.dismiss();
            } catch (Throwable t) {
                // Ignored: the dialog may already be gone.
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        // Reached only from a dismissal by the user, because the controller removes itself before
        // its own programmatic dismissal.
        context.finish();
    }

}
